/*
 * Shows Schedule items as image-only cards; each card is sized from the screen width and recolored
 * from a Palette swatch of its loaded image. A click opens ChannelActivity and records the click
 * with the impression tracker under the placement "stories_and_podcast". setItems diffs the old
 * and new lists with ChannelListDiffCallback and dispatches only the changes, so each call needs a
 * new list object rather than a changed copy of the current one.
 */
package app.feed;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.palette.graphics.Palette;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;
import app.channels.ChannelListDiffCallback;
import app.data.Schedule;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

public class StoryAdapter
        extends RecyclerView.Adapter<StoryAdapter.StoryHolder> {

    /**
     * Current rows, read by position when binding and when the tracker asks for an entity id;
     * setItems replaces it as a whole.
     */
    private List<Schedule> items;
    /**
     * Used for Glide loads, starting ChannelActivity and reaching the impression tracker.
     */
    private final Context context;

    /**
     * Implements TrackableEntry so the impression tracker can query each card's position, type, id
     * and placement.
     */
    class StoryHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView image;
        /**
         * Read from the inflated layout so bind can restore it on a recycled card before a new
         * swatch arrives.
         */
        private ColorStateList defaultCardColor;
        public StoryHolder(View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.card);
            image = (ImageView) view.findViewById(R.id.image);
            defaultCardColor = card.getCardBackgroundColor();
        }

        @Override
        public int getItemPosition() {
            // Live adapter position, which RecyclerView reports as NO_POSITION (-1) while the
            // holder is not bound to a position.
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            // The entity id is the title of the Schedule at the holder's current position, the
            // same value sent as channel_id on click.
            return items.get(getItemPosition()).getTitle();
        }

        @Override
        public String getPlacement() {
            return "stories_and_podcast";
        }

        /**
         * Opens the channel screen first and then records the click with the same type, title,
         * position and placement used for impressions.
         */
        private void openChannel(Schedule show, View view) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_id", show.getTitle());
            // CLEAR_TOP closes the activities above an existing ChannelActivity in the task and
            // hands it this intent, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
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
        }

        void bind(Schedule show) {
            // The reset comes before the asynchronous load, so a card whose image gives no swatch
            // shows the default background instead of the previous item's.
            card.setCardBackgroundColor(defaultCardColor);
            // The image is loaded from the show's getCategory value as a bitmap, so Palette can
            // read its pixels once it arrives.
            Glide.with(context).asBitmap().load(show.getCategory()).into(new ViewTarget(image) {
                private void applyPalette(Palette _palette) {
                    Palette.Swatch swatch;
                    // One swatch is preferred and the other is used when it is absent. If neither
                    // exists, the card keeps the default background set in bind.
                    if (_palette.getVibrantSwatch() != null) {
                        swatch = _palette.getVibrantSwatch();
                    } else {
                        swatch = _palette.getDominantSwatch();
                    }
                    if (swatch != null) {
                        card.setCardBackgroundColor(swatch.getRgb());
                    }
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showBitmap((Bitmap) resource, transition);
                }

                public void showBitmap(android.graphics.Bitmap resource,
                                       Transition transition) {
                    image.setImageBitmap(resource);
                    // Palette generation runs in the background and calls applyPalette later, so
                    // the card briefly keeps its default color.
                    Palette.from(resource).generate(_palette -> applyPalette(_palette));
                }

            });
            image.setContentDescription(show.getSlug());
            // For example, 1080 px / 1.6 = 675 px wide, and 675 / 2f = 337.5, truncated to 337 px
            // high.
            image.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 1.6f);
            image.getLayoutParams().height = (int) (image.getLayoutParams().width /  2f);
            // The card is given the image's width so the two line up.
            card.getLayoutParams().width = image.getLayoutParams().width;
            // The lambda captures the show from this bind, so a click opens the entry shown when
            // the holder was last bound.
            card.setOnClickListener((view) -> {
                // go to channel on click
                openChannel(show, view);
            });
        }
    }

    public StoryAdapter(Context context) {
        this.context = context;
        // Starting with an empty list makes the first setItems report every row as inserted.
        items = new ArrayList<>();
    }

    public void setItems(List<Schedule> newItems) {
        // calculate diff and animate change
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ChannelListDiffCallback(this.items, newItems));
        // The list must be swapped before dispatchUpdatesTo, since the notify calls it makes can
        // trigger binds that index items by the new positions.
        this.items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public StoryAdapter.StoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the parent's layout params and
        // leaves attaching the card to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.story_item,
                        parent, false);
        return new StoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
