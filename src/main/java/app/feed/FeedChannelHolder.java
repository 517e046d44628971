/*
 * Binds one channel card in the home feed: a full-width poster, tags and a title. bind stores the
 * channel id from the feed item's label, observes the channel's Schedule row to load the poster,
 * and splits the payload's comma-separated tags. Tapping the poster opens ChannelActivity. Tapping
 * the title observes the channel's feed items and either starts the channel with auto play or, if
 * every item is at least 90% watched, deletes the channel's content row instead. Clicks are
 * recorded with ImpressionTracker under "home_feed", and the holder is a TrackableEntry keyed by
 * channelId.
 */
package app.feed;

import app.tracking.TrackableEntry;

import app.data.FeedItemHolder;
import app.data.Schedule;

import app.track.FeedItem;

import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;

import app.analytics.AppEventLogger;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.TagsLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedChannelHolder extends RecyclerView.ViewHolder implements TrackableEntry {
    /**
     * Set in bind and read by the click handlers and getEntityId, so they all act on the channel
     * bound last.
     */
    String channelId;
    private ImageView thumbnail;
    private TextView title;
    private TagsLayout tags;
    private Context context;
    private LifecycleOwner owner;
    /**
     * Kept so the next bind can detach the previous channel's poster observer.
     */
    private LiveData thumbnailLiveData;

    public FeedChannelHolder(@NonNull View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.owner = owner;
        thumbnail = itemView.findViewById(R.id.square_thumbnail);
        title = itemView.findViewById(R.id.channel_title);
        tags = itemView.findViewById(R.id.tags);
    }

    private void updateThumbnail(LiveData liveData, Schedule item) {
        // A null row means the channel isn't in the database yet; the observer stays attached and
        // waits for the next emission.
        if (item == null) return;
        // Detaching after the first non-null row loads the poster once per bind rather than on
        // every later change to the row.
        liveData.removeObservers(owner);
        // The category string is parsed as a URI and gets an aspect_ratio=4x5 query parameter
        // appended, keeping any parameters it already has.
        Uri posterUri = Uri.parse(item.getCategory()).buildUpon()
                .appendQueryParameter("aspect_ratio", "4x5")
                .build();
        Glide.with(context).load(posterUri.toString()).into(thumbnail);
        thumbnail.setContentDescription(item.getSlug());
    }

    private void openChannel(View v) {
        Intent channelIntent = new Intent(context, ChannelActivity.class);
        channelIntent.putExtra("channel_id", channelId);
        channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(channelIntent);
        ImpressionTracker.getInstance(context).recordClick(PlacementEvents.buildEventWithCurrentTime(
                getEntityType(), getEntityId(), getItemPosition(), getPlacement(), context
        ), getEntityType(), getEntityId(), getItemPosition(), getPlacement());

    }

    /**
     * Deletes by the feed item's label, the same value bind stores as channelId. autoPlay runs it
     * on the database executor.
     */
    private void removeChannel(FeedItemHolder holder) {
        ObnonexDatabase.getInstance(context).getContentDao()
                .deleteByName(holder.getItem().getLabel());
    }

    private void autoPlay(FeedItemHolder holder, LiveData liveData, List<FeedItem> items) {
        // A null or empty list skips the check and goes straight to playback.
        if (items != null && !items.isEmpty()) {
            boolean hasUnfinished = false;
            for (FeedItem item : items) {
                // Example: with duration 600 and progress 500, 500 < 540, so the track counts as
                // unfinished and playback starts.
                if (item.getTrack().getProgress() < (item.getTrack().getDuration() * 0.9)) {
                    hasUnfinished = true;
                    break;
                }
            }
            // Every track is at least 90% played: drop the card instead of playing
            if (!hasUnfinished) {
                // The delete runs on the database query executor, off the main thread. Detaching
                // first keeps later emissions of the query from starting playback.
                liveData.removeObservers(owner);
                ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                    removeChannel(holder);
                });
                return;
            }
        }
        // Detached before playback so later emissions of the query, such as progress updates,
        // don't launch the channel again.
        liveData.removeObservers(owner);
        Intent channelIntent = new Intent(context, ChannelActivity.class);
        channelIntent.putExtra("channel_id", channelId);
        channelIntent.putExtra("auto_play", true);
        context.startActivity(channelIntent);
        // Recorded with entity type 17 instead of getEntityType's 1, so these clicks carry a
        // different type from a plain open.
        ImpressionTracker.getInstance(context).recordClick(PlacementEvents.buildEventWithCurrentTime(
                17, getEntityId(), getItemPosition(), getPlacement(), context
        ), 17, getEntityId(), getItemPosition(), getPlacement());
        Map<String, String> options = new HashMap<>();
        options.put("button", "instant_show_play");
        options.put("channel_id", channelId);
        options.put("activity", MainActivity.class.getSimpleName());
        // The options map names the button, the channel and the screen for the app event; the two
        // numeric arguments are passed as they stand.
        AppEventLogger.sendAppEvent(context, 2, 2, options);
    }

    private void playLatest(FeedItemHolder holder, View v) {
        // Each title tap starts a new observation; autoPlay removes it on the first emission,
        // whichever branch it takes.
        LiveData<List<FeedItem>> itemListLiveData = ObnonexDatabase.getInstance(context)
                .getContentDao().observeByQuery(channelId);
        itemListLiveData.observe(owner, items -> {
            autoPlay(holder, itemListLiveData, items);
        });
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

    public void bind(FeedItemHolder holder) {
        channelId = holder.getItem().getLabel();
        // Detaches the previous channel's poster query so a recycled holder doesn't load the old
        // poster.
        if (thumbnailLiveData != null) thumbnailLiveData.removeObservers(owner);
        LiveData liveData = ObnonexDatabase.getInstance(context.getApplicationContext()).getTrackDao2()
                .getLiveByKey(channelId);
        thumbnailLiveData = liveData;
        liveData.observe(owner, item -> {
            updateThumbnail(liveData, (Schedule) item);
        });

        // A missing payload gives an empty string, and splitting an empty string yields one empty
        // tag.
        String itemTags = holder.getItem().getPayload() != null
                ? holder.getItem().getPayload().optString("tags")
                : "";
        tags.setTags(new ArrayList(Arrays.asList(itemTags.split(","))));
        // Example: on a 1080 px wide display the poster is 1080 by 1350 px, the same 4:5 ratio the
        // image URL asks for.
        thumbnail.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        thumbnail.getLayoutParams().height = (int) (thumbnail.getLayoutParams().width * 1.25f);
        thumbnail.setOnClickListener(this::openChannel);
        title.setOnClickListener(v -> this.playLatest(holder, v));
    }
}
