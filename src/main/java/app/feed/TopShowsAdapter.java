/*
 * Shows Schedule items as portrait cards, each with an image requested at a 4x5 aspect ratio, a
 * play-button overlay hidden for subscribed users, and a numbered rank badge on the first ten
 * positions. The adapter position is passed to bind as the rank, so the order of the list is the
 * ranking. setItems replaces the list and redraws every row with notifyDataSetChanged, and skips
 * null lists or lists equal to the current one. Clicks open ChannelActivity and record the click
 * with the impression tracker under the placement "top_shows_today_list".
 */
package app.feed;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.palette.graphics.Palette;
import app.profile.UserProfile;

import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;
import app.data.Schedule;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TopShowsAdapter
        extends RecyclerView.Adapter<TopShowsAdapter.TopShowHolder> {

    /**
     * Current rows in rank order; setItems replaces the list object instead of changing it.
     */
    private List<Schedule> items;
    private final Context context;

    class TopShowHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView card;
        ImageView image;
        ImageView rankBadge;
        ImageView playButton;
        /**
         * Read from the inflated layout so each bind can clear the swatch color left by the
         * previous item.
         */
        private ColorStateList defaultCardColor;
        public TopShowHolder(View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.card);
            image = (ImageView) view.findViewById(R.id.image);
            rankBadge = (ImageView) view.findViewById(R.id.iv_top_rank_badge);
            playButton = (ImageView) view.findViewById(R.id.playButton);
            defaultCardColor = card.getCardBackgroundColor();
        }

        @Override
        public int getItemPosition() {
            // Position in the RecyclerView's full adapter, as opposed to the position within one
            // adapter when adapters are concatenated.
            return getAbsoluteAdapterPosition();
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
             return "top_shows_today_list";
        }

        /**
         * Starts ChannelActivity, closing any activities above an existing one because of
         * CLEAR_TOP, and then records the click with the same type, title, position and placement
         * reported for impressions.
         */
        private void openChannel(Schedule show, View view) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_id", show.getTitle());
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

        /**
         * ranking is the zero-based adapter position, so 0 is the top show.
         */
        void bind(Schedule show, Integer ranking) {
            card.setCardBackgroundColor(defaultCardColor);
            // Adds aspect_ratio=4x5 to the image URL and keeps any query it already has; for
            // example, ".../a.jpg" becomes ".../a.jpg?aspect_ratio=4x5".
            Uri imageUri = Uri.parse(show.getCategory())
                    .buildUpon().appendQueryParameter(
                            "aspect_ratio", "4x5")
                    .build();

            // Visibility is set on every bind, so a recycled card never keeps the previous user
            // state.
            playButton.setVisibility(UserProfile.isSubscribed(context) ? View.GONE : View.VISIBLE);
            // The play button image comes from a URL or path stored in a string resource, loaded
            // through Glide like the main image.
            Glide.with(context).load(
                            context.getString(R.string.top_show_play_button)
                    ).into(playButton);
            Glide.with(context).asBitmap().load(imageUri.toString()).into(new ViewTarget(image) {
                private void applyPalette(Palette _palette) {
                    Palette.Swatch swatch;
                    // The vibrant swatch is preferred and the dominant one is used only when it is
                    // missing; with neither, the card keeps the default color set at the start of
                    // bind.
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
                    // Palette runs in the background and calls applyPalette once it is done, so
                    // the recoloring happens after the bitmap is shown.
                    Palette.from(resource).generate(_palette -> applyPalette(_palette));
                }
            });

            // Positions 0 to 9 get a badge and the drawable name uses ranking + 1, so position 0
            // loads top_show_today_position_1 and position 9 loads top_show_today_position_10;
            // these drawables must exist in the package.
            if (ranking < 10) {
                rankBadge.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps %d in ASCII digits, so the resource name matches under any
                // device locale.
                String resourceName = String.format(
                        Locale.ENGLISH,
                        "top_show_today_position_%d",
                        ranking + 1);
                Drawable drawable = (context.getDrawable(
                    context.getResources().getIdentifier(
                            resourceName, "drawable", context.getPackageName())));
                rankBadge.setImageDrawable(drawable);
            } else {
                // The badge is hidden explicitly so a recycled card from a top-ten position does
                // not keep its badge.
                rankBadge.setVisibility(View.GONE);
            }

            image.setContentDescription(show.getSlug());
            // Screen width / 2.4 minus AppUtils.dpToPxSystem(29). For example, at 1080 px, 450
            // minus a result of 87 gives 363, and the height is 363 / 0.8 = 453.75, truncated to
            // 453, roughly the 4:5 shape of the requested image.
            image.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.4f) - AppUtils.dpToPxSystem(29);
            image.getLayoutParams().height = (int) (image.getLayoutParams().width /  0.8f);
            card.getLayoutParams().width = image.getLayoutParams().width;
            card.setOnClickListener((view) -> {
                // go to channel on click
                openChannel(show, view);
            });
        }
    }

    public TopShowsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(List<Schedule> newItems) {
        // List.equals compares the elements in order, so a list with equal items in the same order
        // causes no redraw.
        if (newItems == null || this.items.equals(newItems)) {
            return;
        }
        this.items = newItems;
        // Every row is rebound, which also refreshes the rank badges that depend on position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopShowsAdapter.TopShowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_show_item,
                        parent, false);
        return new TopShowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopShowHolder holder, int position) {
        // The position is passed as the ranking, so moving an item in the list changes its badge.
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
