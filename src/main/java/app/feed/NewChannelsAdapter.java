/*
 * Shows a horizontal row of recently added channels, each a 4:5 poster with a premium badge for
 * users who aren't subscribed. submitList diffs against the current list with
 * ChannelListDiffCallback and dispatches the changes, and onBindViewHolder passes each Schedule to
 * NewChannelHolder.bind. A click opens ChannelActivity for the channel's title and records it with
 * ImpressionTracker under "new_channel_list".
 */
package app.feed;

import app.data.Schedule;

import app.profile.UserProfile;

import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.List;

import app.channels.ChannelListDiffCallback;

public class NewChannelsAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Replaced as a whole by submitList; it starts empty for the first diff.
     */
    private List<Schedule> items;

    public NewChannelsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void submitList(List<Schedule> newItems) {
        // The diff needs the old list, so it is computed before the swap and dispatched after it.
        DiffUtil.DiffResult result =  DiffUtil.calculateDiff(new ChannelListDiffCallback(this.items, newItems));
        this.items = newItems;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewChannelHolder h = (NewChannelHolder) holder;
        h.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_new_channel, parent, false);
        return new NewChannelHolder(v);
    }

    class NewChannelHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView thumbnail;
        ImageView premiumBadge;

        public NewChannelHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            premiumBadge = itemView.findViewById(R.id.premium_badge);
        }

        /**
         * The title is both the channel id extra and the logged id; FLAG_ACTIVITY_CLEAR_TOP reuses
         * an existing ChannelActivity in the task.
         */
        private void openChannel(Schedule item, View view) {
            Intent channelIntent = new Intent(context, ChannelActivity.class);
            channelIntent.putExtra("channel_id", item.getTitle());
            channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(channelIntent);
            ImpressionTracker.getInstance(context).recordClick(PlacementEvents.buildEventWithCurrentTime(
                    getEntityType(), item.getTitle(), getItemPosition(), getPlacement(), context
            ), getEntityType(), item.getTitle(), getItemPosition(), getPlacement());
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
            // Resolves the id from the list at the current adapter position.
            return items.get(getItemPosition()).getTitle();
        }

        @Override
        public String getPlacement() {
            return "new_channel_list";
        }

        void bind(Schedule item) {
            // The category string is parsed as the poster URI and gets aspect_ratio=4x5 appended.
            Uri posterUri = Uri.parse(item.getCategory()).buildUpon()
                    .appendQueryParameter("aspect_ratio", "4x5")
                    .build();
            Glide.with(context).load(posterUri.toString()).into(thumbnail);
            // Subscribers don't see the badge; its image is loaded in both cases.
            premiumBadge.setVisibility(UserProfile.isSubscribed(context) ? View.GONE : View.VISIBLE);
            Glide.with(context).load(context.getString(R.string.premium_badge_thumbnail)).into(premiumBadge);
            thumbnail.setContentDescription(item.getSlug());
            // Example: on a 1080 px wide display the thumbnail is 360 by 450 and the card width is
            // set to 360; the card's height is left to the layout.
            thumbnail.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3.0f);
            thumbnail.getLayoutParams().height = (int) (thumbnail.getLayoutParams().width / 0.8f);
            card.getLayoutParams().width = (int) (thumbnail.getLayoutParams().width);
            card.setOnClickListener(v -> openChannel(item, v));
        }
    }
}
