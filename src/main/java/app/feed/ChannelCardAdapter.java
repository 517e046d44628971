/*
 * Shows a list of Selection entries as cards, each with an image loaded through Glide, a title
 * from the item's slug and a subtitle from the selection's label. submitChannels diffs the old
 * list against the new one with ChannelItemDiffCallback and sends only the changed positions to
 * the RecyclerView, so callers must pass a new list rather than change the one already held. Each
 * holder restores its default colors on bind and then recolors the card and text from a Palette
 * swatch once the bitmap arrives. A click starts ChannelActivity, records the click with the
 * impression tracker and sends an app event, all keyed by the item's title.
 */
package app.feed;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.palette.graphics.Palette;
import app.analytics.AppEventLogger;
import app.channels.ChannelItemDiffCallback;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.HomeFeedFragment2;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelCardAdapter
        extends RecyclerView.Adapter<ChannelCardAdapter.ChannelCardHolder> {
    /**
     * Used for Glide loads, starting ChannelActivity, the impression tracker and the app event
     * logger.
     */
    private Context context;
    /**
     * Backing list, read by position in onBindViewHolder and getEntityId; it starts empty and is
     * only ever replaced as a whole by submitChannels.
     */
    private List<Selection> channels;
    /**
     * Sent as the "button" property of the app event on each card click.
     */
    private static String BUTTON_NAME = "channel_card";

    /**
     * Implements TrackableEntry so the impression tracker can ask any bound card for its position,
     * type, id and placement.
     */
    class ChannelCardHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        ImageView image;
        TextView titleView;
        TextView subtitleView;
        CardView card;
        /**
         * The three defaults are read from the freshly inflated layout, so bind can undo the
         * swatch colors a recycled holder got from its previous item.
         */
        private ColorStateList defaultCardColor;
        private ColorStateList defaultTitleColors;
        private ColorStateList defaultSubtitleColors;

        ChannelCardHolder(View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.card);
            image = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            defaultCardColor = card.getCardBackgroundColor();
            defaultTitleColors = titleView.getTextColors();
            defaultSubtitleColors = subtitleView.getTextColors();
        }

        @Override
        public int getItemPosition() {
            // Live adapter position; RecyclerView reports NO_POSITION (-1) while the holder is not
            // bound to a position.
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            // The id is the title of the Schedule at the holder's current position, the same value
            // sent as channel_id when the card is opened.
            return channels.get(getItemPosition()).getItem().getTitle();
        }

        @Override
        public String getPlacement() {
            return "home_feed";
        }

        private void openChannel(Schedule show,View view) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_id", show.getTitle());
            // With CLEAR_TOP, if a ChannelActivity is already in the task, the activities above it
            // are closed and it receives the intent instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // The event is stamped with the current time and built from the same type, title,
            // position and placement that are then passed again as separate arguments.
            ImpressionTracker.getInstance(context).recordClick(
                    PlacementEvents.buildEventWithCurrentTime(
                            getEntityType(),
                            show.getTitle(),
                            getItemPosition(),
                            getPlacement(),
                            context),
                    getEntityType(),
                    show.getTitle(),
                    getItemPosition(),
                    getPlacement());
            // The properties name the hosting fragment class, the button and the opened channel.
            Map<String, String> props = new HashMap<>();
            props.put("fragment", HomeFeedFragment2.class.getSimpleName());
            props.put("button", BUTTON_NAME);
            props.put("channel_id", show.getTitle());
            AppEventLogger.sendAppEvent(context,
                    2,
                    2,
                    props);
        }

        void bind(Selection selection) {
            // The colors are reset before the load starts, so a card whose image yields no swatch
            // shows the layout defaults rather than the previous item's colors.
            card.setCardBackgroundColor(defaultCardColor);
            titleView.setTextColor(defaultTitleColors);
            subtitleView.setTextColor(defaultSubtitleColors);
            Schedule item = selection.getItem();
            // When the bitmap arrives, one palette swatch is preferred and the other is used only
            // when the first is absent. If both are null, the card and text keep the default
            // colors set above.
            Glide.with(context).asBitmap().load(item.getCategory()).into(new ViewTarget(image) {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showBitmap((Bitmap) resource, transition);
                }

                public void showBitmap(Bitmap resource, Transition transition) {
                    image.setImageBitmap(resource);
                    // Generating with a listener runs the Palette work in the background and calls
                    // onGenerated later, so the card first shows its default colors and then
                    // changes.
                    Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(@NonNull Palette _palette) {
                            Palette.Swatch swatch;
                            if (_palette.getVibrantSwatch() != null) {
                                swatch = _palette.getVibrantSwatch();
                            } else {
                                swatch = _palette.getDominantSwatch();
                            }
                            if (swatch != null) {
                                card.setCardBackgroundColor(swatch.getRgb());
                                titleView.setTextColor(swatch.getTitleTextColor());
                                subtitleView.setTextColor(swatch.getBodyTextColor());
                            }
                        }
                    });
                }


            });
            image.setContentDescription(item.getSlug());
            // Uses the whole-screen width from the system resources. For example, 1080 px / 2.8 =
            // 385.7, truncated to 385, and integer halving gives a height of 192.
            image.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.8f);
            image.getLayoutParams().height = image.getLayoutParams().width/2;
            // The card takes the image's width, so the text below it wraps at the same width.
            card.getLayoutParams().width = image.getLayoutParams().width;
            titleView.setText(item.getSlug());
            subtitleView.setText(selection.getLabel());
            // The lambda captures this bind's item, so a click opens the entry that was shown when
            // the holder was last bound.
            card.setOnClickListener((view) -> {
                // go to channel on click
                openChannel(item, view);
            });
        }
    }

    public ChannelCardAdapter(Context context) {
        this.context = context;
        // Starting with an empty list makes getItemCount return 0 until the first submitChannels.
        channels = new ArrayList<>();
    }

    @Override
    public ChannelCardHolder onCreateViewHolder(
            ViewGroup parent, int type) {
        // Passing the parent with attachToRoot false gives the card the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_card_item,
                        parent, false);
        return new ChannelCardHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelCardHolder holder, int position) {
        holder.bind(channels.get(position));
    }

    public void submitChannels(List<Selection> newChannels) {
        // calculate diff and animate change
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ChannelItemDiffCallback(channels, newChannels)
        );
        // The list must be replaced before dispatchUpdatesTo, because the notify calls it makes
        // can trigger binds that read channels by the new positions.
        channels = newChannels;
        diffResult.dispatchUpdatesTo(this);
    }

    // return the number of items to display
    @Override
    public int getItemCount() {
        return channels.size();
    }
}
