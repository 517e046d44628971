/*
 * Feeds a horizontal RecyclerView with Schedule entries, each drawn as a 4:5 thumbnail card a
 * third of the screen wide. setChannels replaces the list through a DiffUtil pass,
 * onCreateViewHolder inflates a ChannelListHolder, and onBindViewHolder calls its bind. Each
 * holder reports itself to tracking as a TrackableEntry, using the placement string given to the
 * constructor. A tap opens ChannelActivity and records a click with that same position, entity
 * type and placement.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.List;

import app.channels.ChannelListDiffCallback;

public class ChannelListAdapter
        extends RecyclerView.Adapter {

    /**
     * Holder of a channel
     */
    class ChannelListHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView thumbnail;
        ImageView adImage;

        public ChannelListHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            adImage = itemView.findViewById(R.id.adImage);
        }

        /**
         * Starts ChannelActivity with the channel's title as the channel_id extra; CLEAR_TOP
         * closes any activities above an existing ChannelActivity in the task.
         */
        private void openChannel(final Schedule channel, View view) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra(
                    "channel_id", channel.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // The click is recorded after the launch, and the same entity type, title, position
            // and placement go both into the timestamped event and in as separate arguments.
            ImpressionTracker.getInstance(context)
                    .recordClick(
                            PlacementEvents.buildEventWithCurrentTime(
                                    this.getEntityType(),
                                    channel.getTitle(),
                                    this.getItemPosition(),
                                    placement,
                                    context),
                            this.getEntityType(),
                            channel.getTitle(),
                            this.getItemPosition(),
                            placement);
        }

        @Override
        public int getItemPosition() {
            // Returns RecyclerView.NO_POSITION (-1) while the holder has no current position, so
            // lookups that index items with it need a bound holder.
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            Schedule item = (Schedule) items.get(getItemPosition());
            return item.getTitle();
        }

        void bind(final Schedule channel) {
            // The getCategory value is parsed as an image URI and given aspect_ratio=4x5, which
            // matches the 0.8 width-to-height ratio used for sizing below.
            Uri thumbnailUri =
                    Uri.parse(channel.getCategory()).buildUpon()
                            .appendQueryParameter(
                                    "aspect_ratio", "4x5")
                            .build();
            com.bumptech.glide.Glide.with(context)
                    .load(thumbnailUri.toString())
                    .into(thumbnail);

            // The ad image is visible only to users who are not subscribed, though it is loaded
            // either way.
            adImage.setVisibility(!UserProfile.isSubscribed(context) ? View.VISIBLE : View.GONE);
            com.bumptech.glide.Glide.with(context)
                    .load(context.getString(R.string.subscription_ad_url))
                    .into(adImage);

            thumbnail.setContentDescription(channel.getSlug());
            float ar = 0.8f;
            // Sizes come from the system display metrics: on a 1080 px wide screen the width is
            // 360 and the height is 360 / 0.8 = 450, and the card takes the same width.
            int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3f);
            thumbnail.getLayoutParams().width = width;
            thumbnail.getLayoutParams().height = (int) (thumbnail.getLayoutParams().width / ar);

            card.getLayoutParams().width = thumbnail.getLayoutParams().width;

            card.setOnClickListener(v -> openChannel(channel, v));
        }

        @Override
        public String getPlacement() {
            return placement;
        }
    }

    private final Context context;
    private List items;
    private final String placement;

    public ChannelListAdapter(Context context, String placement) {
        this.context = context;
        this.placement = placement;
        this.items = new ArrayList();
    }

    /**
     * The diff compares the held list with the new one, so items must still be the old list during
     * calculateDiff. The new list is then kept by reference, not copied, before the updates are
     * dispatched.
     */
    public void setChannels(List channels) {
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ChannelListDiffCallback(items, channels));
        this.items = channels;
        result.dispatchUpdatesTo(this);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelListHolder holder1 = (ChannelListHolder) holder;
        holder1.bind((Schedule) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.channel_list_item,
                parent,
                false);
        return new ChannelListHolder(view);
    }
}
