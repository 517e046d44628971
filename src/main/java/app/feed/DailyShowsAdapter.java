/*
 * Shows a horizontal row of daily-show cards, one per Selection, each sized from the screen width
 * and tinted with a colour taken from its poster. submitList diffs the old and new lists with
 * ChannelItemDiffCallback and passes the changes to the RecyclerView, and onBindViewHolder hands
 * each Selection to DailyShowHolder.bind. A click on a card opens ChannelActivity for that show
 * and records the click with ImpressionTracker under the placement "daily_shows_list". The holder
 * is also a TrackableEntry, so the tracker can read its position, entity type and id from it.
 */
package app.feed;

import app.channels.ChannelItemDiffCallback;

import app.data.Schedule;
import app.data.Selection;

import app.profile.UserProfile;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.List;

public class DailyShowsAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Replaced as a whole by submitList, never changed in place; it starts empty so the first diff
     * compares against no items.
     */
    private List<Selection> items;

    public DailyShowsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void submitList(List<Selection> newItems) {
        // The diff is computed before items is swapped because the callback needs both the old and
        // the new list. Dispatching after the swap means the adapter already reports the new count
        // when the RecyclerView asks. The diff runs on the calling thread.
        DiffUtil.DiffResult result =  DiffUtil.calculateDiff(new ChannelItemDiffCallback(this.items, newItems));
        this.items = newItems;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DailyShowHolder h = (DailyShowHolder) holder;
        h.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_show, parent, false);
        return new DailyShowHolder(v);
    }

    class DailyShowHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView thumbnail;
        ImageView premiumBadge;
        private ColorStateList defaultCardColor;

        public DailyShowHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            premiumBadge = itemView.findViewById(R.id.premium_badge);
            // Read once from the inflated layout so bind can reset a recycled card before the new
            // poster's tint arrives.
            defaultCardColor = card.getCardBackgroundColor();
        }

        /**
         * The show's title is sent as the channel id extra, and the same title is the id recorded
         * with the click. FLAG_ACTIVITY_CLEAR_TOP brings an existing ChannelActivity to the top of
         * the task instead of stacking another.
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
            // Adapter position, which is RecyclerView.NO_POSITION while the holder is not bound to
            // an adapter item.
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            // Reads the list at the current adapter position, so the id follows the item shown now
            // rather than the one captured at bind.
            return items.get(getItemPosition()).getItem().getTitle();
        }

        void bind(Selection selection) {
            // The tint is set asynchronously, so without this reset a recycled card would keep the
            // previous show's colour until the new palette is ready, or for good if no swatch is
            // found.
            card.setCardBackgroundColor(defaultCardColor);
            Schedule item = selection.getItem();
            // The badge is hidden for subscribers and shown to everyone else; its image is loaded
            // in both cases.
            premiumBadge.setVisibility(UserProfile.isSubscribed(context) ? View.GONE : View.VISIBLE);
            Glide.with(context).load(context.getString(R.string.premium_badge_thumbnail)).into(premiumBadge);
            // The category field serves as the image URL here. Loading as a bitmap into
            // BitmapImageViewTarget makes the decoded bitmap available for Palette.
            Glide.with(context).asBitmap().load(item.getCategory()).into(new BitmapImageViewTarget(thumbnail) {
                @Override
                public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    view.setImageBitmap(bitmap);
                    // Tint the card with a colour taken from the poster
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // Prefer the vibrant swatch and fall back to the dominant one. If both
                            // are null, the card keeps the default colour set in bind.
                            Palette.Swatch swatch;
                            if (palette.getVibrantSwatch() != null) {
                                swatch = palette.getVibrantSwatch();
                            } else {
                                swatch = palette.getDominantSwatch();
                            }
                            if (swatch != null) {
                                card.setCardBackgroundColor(swatch.getRgb());
                            }
                        }
                    });
                }
            });
            thumbnail.setContentDescription(item.getSlug());
            // Example: on a 1080 px wide display the thumbnail is 720 px wide and 360 px high
            // (2:1), and the card is made exactly as wide as the thumbnail. Resources.getSystem()
            // gives the whole display's metrics, not the parent view's width.
            thumbnail.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 1.5f);
            thumbnail.getLayoutParams().height = (int) (thumbnail.getLayoutParams().width / 2f);
            card.getLayoutParams().width = (int) (thumbnail.getLayoutParams().width);
            // The lambda captures item, so a click opens the show bound here; each bind replaces
            // the listener.
            card.setOnClickListener(v -> openChannel(item, v));
        }

        @Override
        public String getPlacement() {
            return "daily_shows_list";
        }
    }
}
