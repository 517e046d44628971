/*
 * The adapter holds an untyped list and turns each item into a Schedule at bind time: a
 * Subscription yields its details, and any other item is cast directly. Each holder shows the
 * channel's slug and loads its image from the category value. A tap first records a click through
 * ImpressionTracker with the holder's TrackableEntry values and then starts ChannelActivity.
 */
package app.playlist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Schedule;
import app.data.Subscription;
import app.db.view.ListLifecycleHelper;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of channel cards: the user's subscriptions on the home feed, the featured playlists on the
 * explore screen. Items are channels, or subscriptions that carry one. A tap opens the channel.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {
    private final Context context;
    private final ListLifecycleHelper lifecycleHelper;
    /**
     * The list is raw and may mix Subscription and Schedule items. An item of any other type fails
     * the cast in channelAt.
     */
    private List items = new ArrayList();

    public PlaylistAdapter(Context context, ListLifecycleHelper lifecycleHelper) {
        this.context = context;
        this.lifecycleHelper = lifecycleHelper;
    }

    public void setItems(List items) {
        // A null list becomes an empty one. A non-null list is kept as given, not copied, so later
        // changes to it are visible here.
        this.items = items == null ? new ArrayList() : items;
        // Every visible row is rebound, since no finer change notification is sent.
        notifyDataSetChanged();
    }

    private Schedule channelAt(int position) {
        Object item = items.get(position);
        // For a Subscription item, this returns whatever getDetails gives, which may be null; bind
        // then skips the row.
        return item instanceof Subscription ? ((Subscription) item).getDetails() : (Schedule) item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
        holder.bind(channelAt(position));
    }

    class PlaylistHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        final ImageView image;
        final TextView title;

        PlaylistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.track_image);
            title = view.findViewById(R.id.title);
        }

        void bind(Schedule channel) {
            if (channel == null) {
                // For a null channel, the views and the click listener keep what this recycled
                // holder was last bound with.
                return;
            }
            title.setText(channel.getSlug());
            Glide.with(context).load(channel.getCategory()).into(image);
            itemView.setOnClickListener(v -> open(channel));
        }

        private void open(Schedule channel) {
            // The click is recorded before the activity starts, with an event stamped at the
            // current time and the same type, id, position and placement that the TrackableEntry
            // methods report.
            ImpressionTracker.getInstance(context).recordClick(
                    PlacementEvents.buildEventWithCurrentTime(getEntityType(), getEntityId(),
                            getItemPosition(), getPlacement(), context),
                    getEntityType(), getEntityId(), getItemPosition(), getPlacement());
            Intent intent = new Intent(context, ChannelActivity.class);
            // The channel_id extra carries the channel's getTitle value, the same value that
            // getEntityId reports.
            intent.putExtra("channel_id", channel.getTitle());
            context.startActivity(intent);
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
            // The id is read from the item at the holder's current adapter position, not from the
            // channel passed to bind.
            Schedule channel = channelAt(getAdapterPosition());
            return channel == null ? null : channel.getTitle();
        }

        @Override
        public String getPlacement() {
            // Every row reports the same placement, whichever screen the list is on.
            return "explore";
        }
    }
}
