package carousel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FeedItemHolder;
import app.data.Schedule;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

/**
 * A home feed row (type 11): one channel's card; a tap opens the channel.
 */
public class ChannelCardHolder extends RecyclerView.ViewHolder implements TrackableEntry {
    private final Context context;
    private final LifecycleOwner owner;
    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;
    private LiveData channel;
    private String channelId;

    public ChannelCardHolder(@NonNull View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.owner = owner;
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.tv_title);
        subtitle = itemView.findViewById(R.id.tv_subtitle);
    }

    public void bind(FeedItemHolder holder) {
        channelId = holder.getItem().getLabel();
        if (channel != null) {
            channel.removeObservers(owner);
        }
        channel = ObnonexDatabase.getInstance(context).getTrackDao2().getLiveByKey(channelId);
        channel.observe(owner, item -> show((Schedule) item));
        itemView.setOnClickListener(this::open);
    }

    private void show(Schedule item) {
        if (item == null) {
            return;
        }
        title.setText(item.getSlug());
        subtitle.setText(item.getDescription());
        Glide.with(context).load(item.getCategory()).into(image);
    }

    private void open(View v) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ImpressionTracker.getInstance(context).recordClick(PlacementEvents.buildEventWithCurrentTime(
                getEntityType(), getEntityId(), getItemPosition(), getPlacement(), context
        ), getEntityType(), getEntityId(), getItemPosition(), getPlacement());
    }

    @Override
    public int getItemPosition() {
        return getAdapterPosition();
    }

    @Override
    public int getEntityType() {
        return 1;
    }

    @Override
    public String getEntityId() {
        return channelId;
    }

    @Override
    public String getPlacement() {
        return "home_feed";
    }
}
