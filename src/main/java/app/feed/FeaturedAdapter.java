/*
 * Feeds a row of featured Selection entries, each wrapping a Schedule channel shown as a 4:5 card
 * a third of the screen wide. setItems diffs and swaps the list, and onBindViewHolder hands each
 * Selection to FeaturedHolder.bind. That method loads the thumbnail as a bitmap so a Palette can
 * tint the card from its colors. Placement is fixed to home_feed, and a tap launches
 * ChannelActivity and records the click for tracking.
 */
package app.feed;

import app.data.Schedule;
import app.data.Selection;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import app.channels.ChannelItemDiffCallback;

import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.ViewTarget;

public class FeaturedAdapter extends RecyclerView.Adapter {

    /**
     * Holder of a single selection item
     */
    class FeaturedHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView thumbnail;
        /**
         * The card color read from the inflated layout, restored at each bind before any palette
         * tint is applied.
         */
        private ColorStateList defaultCardColor;

        public FeaturedHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            defaultCardColor = card.getCardBackgroundColor();
        }

        /**
         * Passes the channel title as the channel_id extra, then records the click with this
         * holder's entity type, current position and the fixed home_feed placement.
         */
        private void openChannel(final Schedule channel, View view) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra(
                    "channel_id", channel.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ImpressionTracker.getInstance(context)
                    .recordClick(
                            PlacementEvents.buildEventWithCurrentTime(
                                    this.getEntityType(),
                                    channel.getTitle(),
                                    this.getItemPosition(),
                                    this.getPlacement(),
                                    context),
                            this.getEntityType(),
                            channel.getTitle(),
                            this.getItemPosition(),
                            this.getPlacement());
        }

        @Override
        public int getItemPosition() {
            // Returns NO_POSITION (-1) when the holder has no current position in the adapter.
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            // Entries must be Selection objects here; the entity id is the title of the wrapped
            // Schedule.
            Selection item = (Selection) items.get(getItemPosition());
            return item.getItem().getTitle();
        }

        void bind(final Selection selection) {
            // Reset comes first because the palette tint arrives asynchronously. Without it, a
            // recycled card would keep the last channel's color until a new swatch arrives, or for
            // good if none does.
            card.setCardBackgroundColor(defaultCardColor);
            Schedule channel = selection.getItem();
            Uri thumbnailUri =
                    Uri.parse(channel.getCategory()).buildUpon()
                            .appendQueryParameter(
                                    "aspect_ratio", "4x5")
                            .build();
            // asBitmap with a custom ViewTarget makes the loaded Bitmap available for Palette. The
            // target sets the image itself, because onResourceReady replaces Glide's default
            // handling.
            com.bumptech.glide.Glide.with(context).asBitmap()
                    .load(thumbnailUri.toString())
                    .into(new ViewTarget(thumbnail) {
                        private void applyPalette(Palette palette) {
                            // The primary swatch is preferred, and only the card background is
                            // tinted. With neither swatch, the card keeps the default background
                            // set in bind.
                            Palette.Swatch swatch = null;
                            if (palette.getVibrantSwatch() != null) {
                                swatch = palette.getVibrantSwatch();
                            } else {
                                swatch = palette.getDominantSwatch();
                            }
                            if (swatch != null) {
                                card.setCardBackgroundColor(swatch.getRgb());
                            }
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            setBitmap((Bitmap) resource, transition);
                        }

                        public void setBitmap(Bitmap bitmap, Transition transition) {
                            ((ImageView)this.view).setImageBitmap(bitmap);
                            // Palette generation runs in the background, and applyPalette is
                            // called later on the main thread, after bind has returned.
                            Palette.from(bitmap).generate(palette -> applyPalette(palette));
                        }
                    });

            thumbnail.setContentDescription(channel.getSlug());
            float ar = 0.8f;
            int width =
                    (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3f);
            thumbnail.getLayoutParams().width = width;
            thumbnail.getLayoutParams().height = (int) (thumbnail.getLayoutParams().width / ar);

            card.getLayoutParams().width = thumbnail.getLayoutParams().width;
            card.setOnClickListener(v -> openChannel(channel, v));
        }

        @Override
        public String getPlacement() {
            // The placement is fixed for every item, whereas ChannelListAdapter takes its
            // placement from the constructor.
            return "home_feed";
        }
    }

    private final Context context;
    private List items;

    public FeaturedAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * The diff is computed against the held list before the field is replaced; the changes are
     * then dispatched against the new list.
     */
    public void setItems(List channelItems) {
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ChannelItemDiffCallback(this.items, channelItems));
        this.items = channelItems;
        result.dispatchUpdatesTo(this);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeaturedHolder holder1 = (FeaturedHolder) holder;
        holder1.bind((Selection) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.selection_item, parent, false);
        return new FeaturedHolder(view);
    }
}
