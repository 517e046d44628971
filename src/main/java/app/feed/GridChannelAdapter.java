/*
 * Shows channels as grid cards, each with a wide thumbnail, the channel slug as title, a language
 * name as subtitle and a divider shown for some entries. setChannels diffs and swaps the list, and
 * onBindViewHolder goes through bindHolder to GridChannelHolder.bind. That method resets colors,
 * starts image loading, fills the texts, wires the click and sets sizes. Once the bitmap loads, a
 * Palette tints the card and both texts, and clicks open ChannelActivity and report to tracking
 * under the placement passed to the constructor.
 */
package app.feed;

import app.data.Schedule;
import app.channels.ChannelListDiffCallback;
import app.channels.Languages;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.List;

import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * An adapter that displays a collection of channels
 */
public class GridChannelAdapter extends RecyclerView.Adapter {
    /**
     * Holder of a channel
     */
    class GridChannelHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView thumbnail;
        TextView titleText;
        TextView subtitleText;
        View divider;
        /**
         * These colors are read from the inflated layout so that bind can undo the previous
         * channel's palette tint on a recycled holder.
         */
        private ColorStateList defaultCardColor;
        private ColorStateList defaultTitleColors;
        private ColorStateList defaultSubtitleColors;

        GridChannelHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.channelImage);
            titleText = itemView.findViewById(R.id.sectionTitle);
            subtitleText = itemView.findViewById(R.id.languageText);
            divider = itemView.findViewById(R.id.divider);
            defaultCardColor = card.getCardBackgroundColor();
            defaultTitleColors = titleText.getTextColors();
            defaultSubtitleColors = subtitleText.getTextColors();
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
            // The id is the Schedule title at the holder's current adapter position.
            Schedule item = (Schedule) items.get(getAdapterPosition());
            return item.getTitle();
        }

        @Override
        public String getPlacement() {
            return placement;
        }

        /**
         * Bind the channel at the given position to this holder
         * @param adapterPosition position of the channel in the list
         */
        public void bind(int adapterPosition) {
            // Reset comes before loading because the palette callback arrives later and sets
            // nothing when no swatch exists. Without this step, a recycled card would show the
            // previous channel's colors.
            card.setCardBackgroundColor(defaultCardColor);
            titleText.setTextColor(defaultTitleColors);
            subtitleText.setTextColor(defaultSubtitleColors);
            // Reads the list at call time, so bind expects a position that is valid in the current
            // items.
            Schedule item = (Schedule) items.get(adapterPosition);
            // The getCategory value is the image source for both loads below; the bitmap load is
            // the one that feeds the palette.
            com.bumptech.glide.Glide.with(context).load(item.getCategory()).into(thumbnail);
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(item.getCategory())
                    .into(new ViewTarget(thumbnail) {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showBitmap((Bitmap) resource, transition);
                        }

                        public void showBitmap(Bitmap bitmap, Transition transition) {
                            ((ImageView)this.view).setImageBitmap(bitmap);
                            // generate works off the main thread and reports back later, so colors
                            // change after the card is already on screen.
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // The primary swatch is preferred. With neither swatch, the
                                    // card and texts keep the default colors set in bind.
                                    Palette.Swatch swatch = null;
                                    if (palette.getVibrantSwatch() != null) {
                                        swatch = palette.getVibrantSwatch();
                                    } else {
                                        swatch = palette.getDominantSwatch();
                                    }
                                    if (swatch != null) {
                                        card.setCardBackgroundColor(swatch.getRgb());
                                        titleText.setTextColor(swatch.getTitleTextColor());
                                        subtitleText.setTextColor(swatch.getBodyTextColor());
                                    }
                                }
                            });
                        }
                    });

            // The slug serves as both the visible title and the thumbnail's content description.
            titleText.setText(item.getSlug());
            thumbnail.setContentDescription(item.getSlug());
            subtitleText.setText(Languages.getNativeName(item.getVersion()));

            // The divider shows only when getPageIndex is above zero, so a value of 1 shows it and
            // 0 hides it.
            divider.setVisibility(item.getPageIndex() > 0 ? View.VISIBLE : View.GONE);
            // The listener captures the item from this bind, so a click opens the channel bound at
            // that time; the next bind replaces the listener.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChannelActivity.class);
                    intent.putExtra(
                            "channel_id", item.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // Tracking uses the position at click time, which can differ from the bound
                    // position if the list changed in the meantime.
                    ImpressionTracker.getInstance(context)
                            .recordClick(
                                    PlacementEvents.buildEventWithCurrentTime(
                                            GridChannelHolder.this.getEntityType(),
                                            item.getTitle(),
                                            GridChannelHolder.this.getItemPosition(),
                                            placement,
                                            context),
                                    GridChannelHolder.this.getEntityType(),
                                    item.getTitle(),
                                    GridChannelHolder.this.getItemPosition(),
                                    placement);
                }
            });

            // On a 1080 px wide display, 1080 / 2.8 = 385.7, which is cast to 385, and the height
            // is 385 / 2 = 192 by integer division. The divider is given exactly the thumbnail's
            // width and height.
            float coverRatio = 2.8f;
            int itemWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels
                    / coverRatio);
            thumbnail.getLayoutParams().width = itemWidth;
            thumbnail.getLayoutParams().height = thumbnail.getLayoutParams().width / 2;
            divider.getLayoutParams().width = thumbnail.getLayoutParams().width;
            divider.getLayoutParams().height = thumbnail.getLayoutParams().height;
        }
    }

    private Context context;
    private List items;
    private String placement;

    public GridChannelAdapter(Context context, String placement) {
        this.context = context;
        this.placement = placement;
        this.items = new ArrayList();
    }

    /**
     * A public hook between onBindViewHolder and the holder that adds no logic of its own.
     */
    public void bindHolder(final GridChannelHolder holder, int adapterPosition) {
        holder.bind(adapterPosition);
    }

    @Override
    public GridChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.grid_channel_item,
                parent,
                false);
        return new GridChannelHolder(view);
    }

    /**
     * Works like the other adapters: diff against the held list, store the new list by reference,
     * then dispatch the updates.
     */
    public void setChannels(List channels) {
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(
                        new ChannelListDiffCallback(this.items, channels));
        this.items = channels;
        result.dispatchUpdatesTo(this);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GridChannelHolder) holder, position);
    }
}
