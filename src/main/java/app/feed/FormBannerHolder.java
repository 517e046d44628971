/*
 * Shows a full-width image banner taken from a feed item's payload. When tapped, it logs the click
 * and opens the payload's form_url with ACTION_VIEW.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import app.data.FeedItemHolder;

public class FormBannerHolder extends RecyclerView.ViewHolder {
    View view;
    Context context;
    ImageView banner;

    public FormBannerHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.view = itemView;
        this.context = context;
        banner = itemView.findViewById(R.id.feed_banner_view);
    }

    public void bind(FeedItemHolder item) {
        // A null payload falls back to an empty string here and in the click handler, so the
        // payload is never dereferenced when null.
        Glide.with(context).load(item.getItem().getPayload() != null
                ? item.getItem().getPayload().optString("img_url") : "").into(banner);
        // Width is the screen width minus 12 dp, and height is 0.54 of that width. On a 1080 px
        // screen where 12 dp comes to 36 px, the banner is 1044 by 563 px.
        banner.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels
                - (int) AppUtils.dpToPixels(12.0F, context);
        banner.getLayoutParams().height = (int)(banner.getLayoutParams().width * 0.54F);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logClick(context, "dynamic_layout_view");
                Uri form = Uri.parse(item.getItem().getPayload() != null
                        ? item.getItem().getPayload().optString("form_url") : "");
                Intent i = new Intent(Intent.ACTION_VIEW, form);
                context.startActivity(i);
            }
        });
    }
}
