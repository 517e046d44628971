/*
 * Shows a full-width image banner taken from a feed item's payload. Tapping it logs the click with
 * the payload's intent string, then opens that string as a URI with ACTION_VIEW.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import app.data.FeedItemHolder;

public class IntentBannerHolder extends RecyclerView.ViewHolder {
    ImageView banner;

    private Context context;

    public IntentBannerHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;
        banner = itemView.findViewById(R.id.feed_banner_view);
    }

    /**
     * The intent string is read twice, once for the analytics bundle and once for the URI. A
     * missing payload gives an empty string in both.
     */
    private void openIntent(FeedItemHolder item, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "home_screen");
        bundle.putString("intent", item.getItem().getPayload() != null
                ? item.getItem().getPayload().optString("intent") : "");
        AnalyticsEvents.logClickWithParams(context, "dynamic_intent_layout", bundle);

        Uri intent = Uri.parse(item.getItem().getPayload() != null
                ? item.getItem().getPayload().optString("intent") : "");
        Intent i = new Intent(Intent.ACTION_VIEW, intent);
        // CLEAR_TOP matters when the URI resolves to an activity already in this task's back
        // stack: the activities above it are finished.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public void bind(FeedItemHolder item) {
        Glide.with(context).load(item.getItem().getPayload() != null
                ? item.getItem().getPayload().optString("img_url") : "").into(banner);
        banner.setOnClickListener((v) -> {
            IntentBannerHolder.this.openIntent(item, v);
        });

        // Sized like FormBannerHolder: screen width minus 12 dp, with height 0.54 of the width, so
        // a 1000 px width gives a 540 px height.
        banner.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels
                - (int) AppUtils.dpToPixels(12.0F, context);
        banner.getLayoutParams().height = (int)(banner.getLayoutParams().width * 0.54F);
    }
}
