/*
 * Binds a feed card with a title and a list of language tiles parsed from the feed item's JSON
 * payload. bind reads the "values" array into LanguageItem objects and hands them to the inner
 * LanguageAdapter. Its holders load each tile image with Glide and size it from the screen width.
 * A click on a tile logs an analytics event and opens ChannelListActivity for that language. The
 * inner classes share the outer holder's context, event name and size ratios.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.ChannelListActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.FeedItemHolder;

import app.channels.Languages;

public class LanguageCardHolder extends RecyclerView.ViewHolder {
    /**
     * Event name logged with every tile click.
     */
    private final String eventName = "home_feed_language_card";
    /**
     * Tiles are half the screen width, and their height is 0.54 of that width.
     */
    private final float defaultRatio = 2f;
    private final float heightRatio = 0.54f;
    private TextView title;
    private RecyclerView recycler;
    private LanguageAdapter adapter;
    private Context context;

    public LanguageCardHolder(@NonNull View itemView, Context context) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        recycler = itemView.findViewById(R.id.image_list);
        this.context = context;
        adapter = new LanguageAdapter();
        recycler.setAdapter(adapter);
    }

    /**
     * Each entry needs an integer "language_id" and a string "img_url"; a missing key throws
     * JSONException and stops parsing. Items keep the array's order.
     */
    private List parseLanguages(JSONArray jsonLanguages) throws JSONException {
        List items = new ArrayList();
        for (int i = 0; i < jsonLanguages.length(); ++i) {
            JSONObject json = jsonLanguages.getJSONObject(i);
            items.add(new LanguageItem(
                    json.getInt("language_id"),
                    json.getString("img_url")
            ));
        }
        return items;
    }

    public void bind(FeedItemHolder holder) {
        // optString gives an empty title when the key is missing.
        this.title.setText(holder.getItem().getPayload().optString("title"));
        try {
            this.adapter.setItems(parseLanguages(
                    holder.getItem().getPayload().optJSONArray("values")
            ));
        } catch (JSONException e) {
            // A malformed language entry is rethrown unchecked instead of being swallowed here.
            throw new RuntimeException(e);
        }
    }

    public class LanguageAdapter extends RecyclerView.Adapter {
        private List items;

        /**
         * Replaces the whole list and redraws every tile; no diff is computed.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LanguageItemHolder h = (LanguageItemHolder) holder;
            h.bind((LanguageItem) items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.language_item, parent, false);
            return new LanguageItemHolder(v);
        }

        private class LanguageItemHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public LanguageItemHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }

            /**
             * Logs the click first, with screen name home_screen and the language id as the value,
             * then opens the list. The title extra is the English name looked up by id in
             * Languages.englishNames.
             */
            private void openLanguage(LanguageItem item, View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "home_screen");
                bundle.putInt(FirebaseAnalytics.Param.VALUE, item.getLanguageId());
                AnalyticsEvents.logClickWithParams(context, eventName, bundle);

                Intent intent = new Intent(context, ChannelListActivity.class);
                intent.putExtra("title", (String) Languages.englishNames.get(item.getLanguageId()));
                intent.putExtra("language", item.getLanguageId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            }

            public void bind(LanguageItem item) {
                Glide.with(context)
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.ic_baseline_video_library_24)
                        .into(image);
                // Example: on a 1080 px wide display each tile is 540 px wide and 291 px high,
                // since 540 × 0.54 = 291.6 is truncated by the int cast.
                image.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / defaultRatio);
                image.getLayoutParams().height = (int) (image.getLayoutParams().width * heightRatio);
                image.setOnClickListener(v -> openLanguage(item, v));
            }

        }
    }

    /**
     * Immutable pair of a language id and its tile image URL, built only by parseLanguages.
     */
    private class LanguageItem {
        private final int languageId;
        private final String imageUrl;

        public LanguageItem(int languageId, String imageUrl) {
            this.languageId = languageId;
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getLanguageId() {
            return languageId;
        }
    }
}
