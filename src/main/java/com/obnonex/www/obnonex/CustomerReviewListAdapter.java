/*
 * Builds a list of customer review cards from a JSON array stored in the Firebase Remote Config
 * key "premium_screen_reviews". The constructor parses each array element into a
 * CustomerReviewItem with Gson and appends it to items. The RecyclerView then inflates one card
 * per entry, and each holder's bind sizes the card from the screen width and fills in the name,
 * the HTML review, the picture and the verified badge.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ProfilePicLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerReviewListAdapter extends RecyclerView.Adapter {

    /**
     * The inner view holder reads this context to scale the margin and to load the profile
     * picture.
     */
    Context context;
    List items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CustomerReviewViewHolder customerReviewViewHolder = (CustomerReviewViewHolder) viewHolder;
        // The list is raw, so a cast is needed here; the constructor only ever adds
        // CustomerReviewItem instances.
        CustomerReviewItem item = (CustomerReviewItem) items.get(position);
        customerReviewViewHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.customer_review_list_item, viewGroup, false);
        return new CustomerReviewViewHolder(view);
    }

    public CustomerReviewListAdapter(Context context) {
        this.context = context;
        items = new ArrayList();

        JSONArray activeReviewsJSON;
        try {
            // If the config value does not parse as a JSON array, the catch below logs it, the
            // list stays empty and getItemCount returns 0.
            activeReviewsJSON = new JSONArray(FirebaseRemoteConfig.getInstance().getString("premium_screen_reviews"));

            for (int i = 0; i < activeReviewsJSON.length(); i++) {
                Gson gson = new Gson();
                JSONObject jsonObject = activeReviewsJSON.getJSONObject(i);
                // Gson fills fields whose names match the JSON keys; a missing key leaves a String
                // field null and the boolean false.
                CustomerReviewListAdapter.CustomerReviewItem item = gson.fromJson(jsonObject.toString(), CustomerReviewListAdapter.CustomerReviewItem.class);
                items.add(item);
            }

        } catch (JSONException e) {
            // If element i fails, items keeps the entries parsed before it and drops the rest.
            Log.e(CustomerReviewListAdapter.class.getSimpleName(), e.toString());
        }
    }

    @Keep
    public class CustomerReviewItem {
        private String customerImageUrl;
        private String customerName;
        private String customerReview;
        /**
         * Filled from the JSON key "isVerifiedCustomer".
         */
        private boolean isVerifiedCustomer;

        public CustomerReviewItem(String customerImageUrl, String customerName, String customerReview, boolean isVerifiedCustomer) {
            this.customerImageUrl = customerImageUrl;
            this.customerName = customerName;
            this.customerReview = customerReview;
            this.isVerifiedCustomer = isVerifiedCustomer;
        }

        public String getCustomerImageUrl() {
            return customerImageUrl;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerReview() {
            return customerReview;
        }

        public boolean getIsVerifiedCustomer() {
            return isVerifiedCustomer;
        }

        public void setCustomerImageUrl(String customerImageUrl) {
            this.customerImageUrl = customerImageUrl;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public void setCustomerReview(String customerReview) {
            this.customerReview = customerReview;
        }

        public void setVerifiedCustomer(boolean verifiedCustomer) {
            isVerifiedCustomer = verifiedCustomer;
        }
    }

    public class CustomerReviewViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout cardView;
        private ImageView imageView;
        private TextView nameView;
        private TextView reviewView;
        private View blueTickView;


        public void bind(CustomerReviewItem item) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int width = metrics.widthPixels;
            // Card takes 80% of the screen width minus a 48dp margin
            cardView.getLayoutParams().width = (int) ((width - AppUtils.scaleByDensity(48.0F, context)) * 0.8);
            nameView.setText(item.getCustomerName());
            // A null review shows an empty text instead of being passed to fromHtml.
            CharSequence review = item.getCustomerReview() != null ? HtmlCompat.fromHtml(item.getCustomerReview(), 63) : "";
            reviewView.setText(review);
            ProfilePicLoader.loadProfilePicture(context, item.getCustomerImageUrl(), imageView);
            // GONE rather than INVISIBLE, so an unverified card keeps no space for the badge.
            blueTickView.setVisibility(item.getIsVerifiedCustomer() ? View.VISIBLE : View.GONE);
        }

        public CustomerReviewViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every bind.
            cardView = itemView.findViewById(R.id.card_view);
            imageView = itemView.findViewById(R.id.customer_image);
            nameView = itemView.findViewById(R.id.customer_name);
            reviewView = itemView.findViewById(R.id.customer_review);
            blueTickView = itemView.findViewById(R.id.blue_tick);
        }
    }
}
