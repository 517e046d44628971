/*
 * Shows a banner strip that seems to loop without end over a list of schedules. getItemCount
 * reports a huge count whenever the list has entries, and onBindViewHolder maps each position back
 * into the real list with a modulo, so the same banners repeat. Each holder sizes its image from
 * the screen width and the adapter's widthRatio in a 4:5 width-to-height shape, the same aspect
 * ratio that bind requests from the image address.
 */
package app.channels;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Schedule;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter {
    private List items;
    private Context context;
    private float widthRatio;

    public BannerAdapter(Context context, List items, float widthRatio) {
        this.context = context;
        this.items = items;
        this.widthRatio = widthRatio;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView banner;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            // Width is the full display width from the system metrics, not the parent's width,
            // times widthRatio, minus 4dp. The holder is an inner class, so it reads the adapter's
            // widthRatio and context directly.
            banner.getLayoutParams().width =
                    (int) (Resources.getSystem().getDisplayMetrics().widthPixels * widthRatio
                            -
                            AppUtils.dpToPx(4));
            // Height is width / 0.8, so a banner 800 px wide becomes 1000 px tall, the 4:5
            // portrait shape requested in bind.
            banner.getLayoutParams().height = (int) (banner.getLayoutParams().width/0.8f);
        }

        void bind(Schedule item) {
            // The schedule's category string is used as the image address, and aspect_ratio=4x5 is
            // appended as a query parameter before Glide loads it.
            Uri uri = Uri.parse(item.getCategory())
                    .buildUpon()
                    .appendQueryParameter("aspect_ratio", "4x5")
                    .build();
            Glide.with(context)
                    .load(uri)
                    .into(banner);
        }
    }

    @Override
    public int getItemCount() {
        // a very large count makes the banners loop; onBindViewHolder wraps the position
        return (null == items || items.size() == 0)? 0 : 1_000_000_000;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.banner;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BannerViewHolder)holder).bind((Schedule) items.get(position % items.size()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every holder inflates the banner layout, matching what
        // getItemViewType returns.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.banner, parent, false);
        return new BannerViewHolder(itemView);
    }
}
