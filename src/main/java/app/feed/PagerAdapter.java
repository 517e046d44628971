/*
 * Feeds a pager list of NamedItem entries. Each entry is shown as a card with a cover image, a
 * header built from its 1-based position and the item count, an optional subtitle, and an ad image
 * for non-subscribers. setItems replaces the whole list and refreshes every row with
 * notifyDataSetChanged, with no diffing. bind stores the channel id on the holder, and tracking
 * reads that stored id, which a click also reports under the fixed pager_list placement.
 */
package app.feed;

import app.data.NamedItem;
import app.profile.UserProfile;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that displays channels in the pager list
 */
public class PagerAdapter extends RecyclerView.Adapter {

    /**
     * Holder of a pager item
     */
    public class PagerViewHolder extends RecyclerView.ViewHolder implements TrackableEntry {

        /**
         * Set in bind from the chain getCategory().getItem().getTitle(); null until the first bind
         * with a non-null item.
         */
        private String channelId;
        CardView card;
        ImageView thumbnail;
        TextView titleText;
        TextView subtitleText;
        ImageView adImage;

        PagerViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.coverImage);
            titleText = itemView.findViewById(R.id.titleText);
            subtitleText = itemView.findViewById(R.id.subtitleText);
            adImage = itemView.findViewById(R.id.adImage);
        }

        /**
         * The launch reads the title from the item again, while tracking reports the stored
         * channelId; both come from the same chain.
         */
        private void openChannel(final NamedItem item, final View view) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra(
                    "channel_id", item.getCategory().getItem().getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ImpressionTracker.getInstance(context)
                    .recordClick(
                            PlacementEvents.buildEventWithCurrentTime(
                                    this.getEntityType(),
                                    this.channelId,
                                    this.getItemPosition(),
                                    this.getPlacement(),
                                    context),
                            this.getEntityType(),
                            this.channelId,
                            this.getItemPosition(),
                            this.getPlacement());
        }

        @Override
        public int getItemPosition() {
            // Position within the RecyclerView's whole adapter, which differs from the local
            // position only when this adapter is nested inside another.
            return getAbsoluteAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            return channelId;
        }

        void bind(final NamedItem item, int index) {
            // A null item leaves every view as the previous binding set it.
            if (item == null) {
                return;
            }

            subtitleText.setVisibility(View.GONE);
            channelId = item.getCategory().getItem().getTitle();
            com.bumptech.glide.Glide.with(context).
                    load(item.getCategory().getItem().getCategory())
                    .into(thumbnail);
            // The ad overlay appears only for users who are not subscribed.
            adImage.setVisibility(!UserProfile.isSubscribed(context) ? View.VISIBLE : View.GONE);
            com.bumptech.glide.Glide.with(context)
                    .load(context.getString(R.string.subscription_ad_url))
                    .into(adImage);

            thumbnail.setContentDescription(item.getCategory().getItem().getSlug());
            // Passes a 1-based index and the item count to the pager_header string, so the third
            // of five items passes 3 and 5.
            titleText.setText(context.getString(R.string.pager_header, index + 1, items.size()));
            // getName must be non-null here because length() is called on it; an empty name hides
            // the subtitle.
            if (item.getName().length() > 0) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(item.getName());
            } else {
                subtitleText.setVisibility(View.GONE);
            }
            card.setOnClickListener(v -> openChannel(item, v));
        }

        @Override
        public String getPlacement() {
            return "pager_list";
        }
    }

    private Context context;
    private List items;

    public PagerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public NamedItem getItem(int index) {
        return (NamedItem) items.get(index);
    }

    /**
     * The new list is stored by reference and every row is rebound. getItem indexes into it
     * directly, so a position past its end throws.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PagerViewHolder holder1 = (PagerViewHolder) holder;
        holder1.bind(getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.home_header_item,
                parent,
                false);
        return new PagerViewHolder(view);
    }
}
