/*
 * Lists the channels tied to the saved user id. onCreate starts a fetch through
 * ChannelsByIdFetcher and observes a database query keyed on the same id. Each emission of that
 * query replaces the adapter's whole list. Each card shows a title, a native language name, a
 * cover image whose colours tint the card, and an optional badge. Tapping a card opens
 * ChannelActivity for that channel.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import app.data.Schedule;

import app.channels.ChannelsByIdFetcher;
import app.channels.Languages;

import app.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class MyChannelsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channels);

        EmptyRecyclerView channelList = findViewById(R.id.sectionRecyclerView);
        MyChannelsActivity.ChannelAdapter channelAdapter = new MyChannelsActivity.ChannelAdapter();
        channelList.setAdapter(channelAdapter);

        // The fetch and the database query below use the same saved user id, so they target the
        // same set of channels.
        ChannelsByIdFetcher.loadChannelsById(this, UserProfile.getSavedUserId(getBaseContext()));
        // Each emission from this LiveData replaces the adapter's list and redraws every row.
        ObnonexDatabase.getInstance(this)
                .getTrackDao2()
                .getLiveById(UserProfile.getSavedUserId(getBaseContext()))
                .observe(this, channels -> channelAdapter.setItems((List<Schedule>) channels));

    }

    /**
     * Starts with an empty list, so the list shows no rows until the first database emission.
     */
    class ChannelAdapter extends RecyclerView.Adapter<MyChannelsActivity.ChannelAdapter.ChannelViewHolder> {
        private List<Schedule> items = new ArrayList<>();

        ChannelAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull MyChannelsActivity.ChannelAdapter.ChannelViewHolder channelRowViewHolder, int i) {
            channelRowViewHolder.bind(items.get(i));
        }

        @NonNull
        @Override
        public MyChannelsActivity.ChannelAdapter.ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_top_channel, parent, false);
            return new MyChannelsActivity.ChannelAdapter.ChannelViewHolder(view);
        }

        void setItems(List<Schedule> channels) {
            // Keeps the given list reference without copying it, then redraws every row.
            this.items = channels;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            View itemView;
            ImageView avatar;
            ImageView badge;
            TextView titleText;
            TextView subtitleText;
            View badgeLayout;
            /**
             * Captured once per holder so that bind can undo a palette tint left over from an
             * earlier channel.
             */
            private ColorStateList defaultCardColor;
            private ColorStateList defaultTitleColors;
            private ColorStateList defaultSubtitleColors;

            ChannelViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                cardView = itemView.findViewById(R.id.cardView);
                avatar = itemView.findViewById(R.id.imageView);
                badge = itemView.findViewById(R.id.badgeView);
                titleText = itemView.findViewById(R.id.titleView);
                subtitleText = itemView.findViewById(R.id.messageView);
                badgeLayout = itemView.findViewById(R.id.badgeLayout);
                // Reads the colours from the layout before any tint is applied, so they are the
                // layout's defaults.
                defaultCardColor = cardView.getCardBackgroundColor();
                defaultTitleColors = titleText.getTextColors();
                defaultSubtitleColors = subtitleText.getTextColors();
            }

            private void openChannel(Schedule channel, View view) {
                // The "channel_id" extra carries channel.getTitle(). CLEAR_TOP clears activities
                // above an existing ChannelActivity in the task instead of stacking another on
                // top.
                Intent intent = new Intent(getBaseContext(), ChannelActivity.class);
                intent.putExtra("channel_id", channel.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            void bind(final Schedule channel) {
                // Colours are reset before anything else because the palette tint arrives later
                // and asynchronously. Without the reset, a recycled card would keep the previous
                // channel's colours until its own image loads.
                cardView.setCardBackgroundColor(defaultCardColor);
                titleText.setTextColor(defaultTitleColors);
                subtitleText.setTextColor(defaultSubtitleColors);
                // The title comes from getSlug, and the subtitle is the native language name
                // looked up by getVersion.
                titleText.setText(channel.getSlug());
                subtitleText.setText((CharSequence) Languages.nativeNames.get(channel.getVersion()));
                itemView.setOnClickListener(v -> openChannel(channel, v));

                // The cover is loaded as a Bitmap from the URL-or-path in getCategory, because
                // Palette needs a bitmap to sample.
                Glide.with(MyChannelsActivity.this)
                        .asBitmap().load(channel.getCategory())
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(avatar) {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                                showBitmap((Bitmap) resource, transition);
                            }

                            public void showBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                                avatar.setImageBitmap(resource);
                                // Tint the card and its texts with a swatch taken from the cover image
                                androidx.palette.graphics.Palette.from(resource)
                                        .generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(androidx.palette.graphics.Palette palette) {
                                                androidx.palette.graphics.Palette.Swatch swatch;
                                                // Prefers the vibrant swatch and falls back to the
                                                // muted one. If both are null, the defaults restored
                                                // in bind stay in place.
                                                if (palette.getVibrantSwatch() != null) {
                                                    swatch = palette.getVibrantSwatch();
                                                } else {
                                                    swatch = palette.getMutedSwatch();
                                                }
                                                if (swatch != null) {
                                                    cardView.setCardBackgroundColor(swatch.getRgb());
                                                    // The swatch's body-text colour goes on the title
                                                    // and its title-text colour on the subtitle, both
                                                    // chosen to read against swatch.getRgb().
                                                    titleText.setTextColor(swatch.getBodyTextColor());
                                                    subtitleText.setTextColor(swatch.getTitleTextColor());
                                                }
                                            }
                                        });
                            }
                        });

                // Ranks 1 and 3 show a badge and any other rank hides it. Example: rank 3 shows
                // badge_verified, rank 1 shows badge_official, and rank 2 shows nothing.
                int badgeType = channel.getRank();
                if (badgeType == 1 || badgeType == 3) {
                    badge.setVisibility(View.VISIBLE);
                    badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    badge.setVisibility(View.GONE);
                    badgeLayout.setVisibility(View.GONE);
                }

                if (badgeType == 1 || badgeType == 3) {
                    Drawable badgeDrawable = badgeType == 3 ?
                            getDrawable(R.drawable.badge_verified) :
                            getDrawable(R.drawable.badge_official);
                    badge.setBackground(badgeDrawable);
                }

            }

        }

    }
}
