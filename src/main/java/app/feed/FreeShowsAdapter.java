/*
 * Shows a horizontal row of free-show posters, one per Schedule, each card tinted with a light
 * vibrant colour taken from its poster. submitList diffs the old and new lists with
 * ChannelListDiffCallback and dispatches the changes, and onBindViewHolder hands each Schedule to
 * FreeShowHolder.bind. Each card is sized from a third of the screen width. A click opens
 * ChannelActivity for the show's title and records the click under "free_shows_list".
 */
package app.feed;

import app.data.Schedule;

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

import app.channels.ChannelListDiffCallback;

public class FreeShowsAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Swapped as a whole by submitList; it starts empty so the first diff is against no items.
     */
    private List<Schedule> items;

    public FreeShowsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void submitList(List<Schedule> newItems) {
        // The diff is computed against the old list before it is replaced, then dispatched once
        // the adapter reports the new size.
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
        FreeShowHolder h = (FreeShowHolder) holder;
        h.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_show, parent, false);
        return new FreeShowHolder(v);
    }

    class FreeShowHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView thumbnail;
        CardView infoCard;
        private ColorStateList defaultCardColor;

        public FreeShowHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            infoCard = itemView.findViewById(R.id.info_card);
            // Read once from the layout so bind can clear the tint left on a recycled card.
            defaultCardColor = card.getCardBackgroundColor();
        }

        /**
         * The title goes out as the channel id extra and as the id logged with the click;
         * FLAG_ACTIVITY_CLEAR_TOP reuses an existing ChannelActivity in the task.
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
        public String getPlacement() {
            return "free_shows_list";
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            // Looks up the item at the current adapter position rather than the one passed to
            // bind.
            return items.get(getItemPosition()).getTitle();
        }

        void bind(Schedule item) {
            // Reset before the asynchronous tint so a recycled card doesn't keep the previous
            // poster's colour.
            card.setCardBackgroundColor(defaultCardColor);
            // The category string is treated as the poster URL and gets aspect_ratio=4x5 appended.
            Uri posterUri = Uri.parse(item.getCategory()).buildUpon()
                    .appendQueryParameter("aspect_ratio", "4x5")
                    .build();
            Glide.with(context).asBitmap().load(posterUri.toString()).into(new BitmapImageViewTarget(thumbnail) {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    view.setImageBitmap(bitmap);
                    // Tint the card with a colour taken from the poster
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch swatch;
                            if (palette.getVibrantSwatch() != null) {
                                swatch = palette.getVibrantSwatch();
                            } else {
                                swatch = palette.getDominantSwatch();
                            }
                            // The swatch only decides whether to tint. When a vibrant or dominant
                            // swatch exists, the card takes the palette's light vibrant colour, or
                            // the white_translucent resource if the palette has none; with no
                            // swatch at all, the default colour from bind stays.
                            if (swatch != null) {
                                card.setCardBackgroundColor(
                                        palette.getLightVibrantColor(context.getResources().getColor(R.color.white_translucent))
                                );
                            }
                        }
                    });
                }
            });
            thumbnail.setContentDescription(item.getSlug());
            // Example: on a 1080 px wide display the thumbnail is 360 by 450 (4:5), the card 366
            // by 456, leaving 6 px of card beyond the thumbnail in each direction, and the info
            // card matches the thumbnail's 360 px width.
            thumbnail.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3.0f);
            thumbnail.getLayoutParams().height = (int) (thumbnail.getLayoutParams().width / 0.8f);
            card.getLayoutParams().width = (int) (thumbnail.getLayoutParams().width) + 6;
            card.getLayoutParams().height = (int) (thumbnail.getLayoutParams().height) + 6;
            infoCard.getLayoutParams().width = (int) (thumbnail.getLayoutParams().width);
            card.setOnClickListener(v -> openChannel(item, v));
        }
    }
}
