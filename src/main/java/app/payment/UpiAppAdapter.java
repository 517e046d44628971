package app.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.PremiumFragment;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpiAppAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * When set, a tap is handed to this validator instead of producing payment data.
     */
    VpaValidator callback;
    /**
     * Filled once by the constructor and never replaced, so apps installed later appear only in a
     * new adapter.
     */
    List apps;
    private PaymentListener listener;

    private ArrayList queryUpiApps() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("upi://pay"));
        List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        ArrayList arrayList = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            arrayList.add(resolveInfo.activityInfo.packageName);
        }
        return arrayList;
    }

    /**
     * Order, labels and icons come from the stored JSON, not from the device. For example, config
     * [A, B, C] with only C and A installed gives [A, C].
     */
    public List loadUpiApps() {
        ArrayList arrayList = new ArrayList();
        List allPackageNames = queryUpiApps();
        try {
            JSONArray jSONArray = new JSONObject(PremiumFragment.readPreferredPaymentMethods(this.context)).getJSONArray("upi");

            for (int i = 0; i < jSONArray.length(); i++) {
                String packageName = jSONArray.getJSONObject(i).getString("package_name");
                if (allPackageNames.contains(packageName)) {
                    arrayList.add(new UpiApp(packageName,
                                    jSONArray.getJSONObject(i).getString("label"),
                                    jSONArray.getJSONObject(i).getString("icon")));
                }
            }
        } catch (JSONException exception) {
            // Any JSON error, such as a missing upi array or an entry without label or icon, is
            // logged, and the entries added before it are still returned, possibly none.
            Log.e(PremiumFragment.class.getName(), exception.toString());
        }
        return arrayList;
    }

    class UpiViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        UpiViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
        }

        /**
         * onMethodChosen always fires first when a listener exists. If a validator is present it
         * handles the app, and the listener then gets no payment data.
         */
        private void onAppClicked(UpiApp upiApp, View view) {
            if (UpiAppAdapter.this.listener != null) {
                UpiAppAdapter.this.listener.onMethodChosen("upi", upiApp.getLabel());
            }
            UpiAppAdapter upiAppAdapter = UpiAppAdapter.this;
            VpaValidator validateVpaCallback = upiAppAdapter.callback;
            if (validateVpaCallback != null) {
                validateVpaCallback.onUpiAppSelected(upiApp);
            } else if (upiAppAdapter.listener != null) {
                try {
                    // The payment data names the upi method, the intent flow and the chosen app's
                    // package name. It is built only when there is no validator.
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("method", "upi");
                    jSONObject.put("_[flow]", "intent");
                    jSONObject.put("upi_app_package_name", upiApp.getPackageName());
                    UpiAppAdapter.this.listener.onPaymentDataReady(jSONObject);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }

        /**
         * Rows are recycled, so both the icon and the click listener are reset on every bind. This
         * keeps a tap pointing at the app now shown in the row.
         */
        void bind(UpiApp upiApp) {
            this.titleView.setText(upiApp.getLabel());
            // The icon is loaded as a bitmap so it can be turned into a rounded drawable through
            // AppUtils before display.
            com.bumptech.glide.Glide.with(UpiAppAdapter.this.context).asBitmap().load(upiApp.getIconUrl()).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(this.iconView) {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                    showBitmap((Bitmap) resource, transition);
                }

                public void showBitmap(Bitmap bitmap,
                    com.bumptech.glide.request.transition.Transition transition) {
                    iconView.setImageDrawable(AppUtils.toRoundedDrawable(UpiAppAdapter.this.context, bitmap));
                }
            });
            // Only the icon responds to taps, not the whole row.
            this.iconView.setOnClickListener(view -> onAppClicked(upiApp, view));
        }
    }

    /**
     * context must be assigned before loadUpiApps runs, because loading queries the package
     * manager through it. The listener is assigned afterwards, which is harmless since loading
     * does not use it.
     */
    public UpiAppAdapter(Context context, VpaValidator validateVpaCallback, PaymentListener paymentListener) {
        this.context = context;
        this.callback = validateVpaCallback;
        this.apps = loadUpiApps();
        this.listener = paymentListener;
    }

    /**
     * apps holds UpiApp objects, so the cast holds, and i must be below getItemCount.
     */
    public void bindViewHolder(UpiViewHolder viewHolder, int i) {
        viewHolder.bind((UpiApp) this.apps.get(i));
    }

    @Override
    public UpiViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_upi_app_item, viewGroup, false);
        return new UpiViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared with a raw type, so the holder arrives as a plain ViewHolder and
        // is cast to the one made in onCreateViewHolder.
        bindViewHolder((UpiViewHolder) holder, position);
    }
}
