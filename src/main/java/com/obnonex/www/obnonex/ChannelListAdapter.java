/*
 * Shows channels as image cards in a RecyclerView and opens a channel's screen when its card is
 * tapped. setChannels replaces the whole list at once and uses DiffUtil so that only the changed
 * rows are updated. Each view holder binds one Schedule and loads its artwork and a lock badge. It
 * is also a tracking entry, and its id is looked up from the list at the holder's current adapter
 * position.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import app.channels.ChannelDiffCallback;
import app.data.Schedule;
import app.profile.UserProfile;
import app.tracking.TrackableEntry;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds Schedule objects. It is package-visible, and setChannels swaps it by reference, so the
     * caller's list becomes the adapter's own.
     */
    List channels = new ArrayList();
    /**
     * Used both as the analytics event name and as the button_id parameter of card clicks.
     */
    private static String CARD_BUTTON_ID = "channel_card";

    ChannelListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.channel_browser_item, parent, false);
        return new ChannelViewHolder(view);
    }

    /**
     * The diff must be computed against the old list before the field is reassigned, and
     * dispatched after it, so that the change notifications match what getItemCount reports.
     */
    public void setChannels(List channels) {
        ChannelDiffCallback diffCallback =
                new ChannelDiffCallback(this.channels, channels);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        this.channels = channels;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelViewHolder) holder).bind((Schedule)channels.get(position));
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        ImageView channelImage;
        ImageView lockIcon;
        CardView card;

        ChannelViewHolder(View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.channel_card);
            channelImage = (ImageView)view.findViewById(R.id.channel_image);
            lockIcon = (ImageView)view.findViewById(R.id.lock_icon);
        }

        /**
         * Sends the channel's title as the channel_id extra and also as the tracked channel id;
         * the screen name is the simple class name of the context that built the adapter.
         */
        private void openChannel(Schedule channel, View view) {
            Intent channelIntent = new Intent(context, ChannelActivity.class);
            channelIntent.putExtra("channel_id", channel.getTitle());
            channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(channelIntent);
            Bundle eventData = new Bundle();
            eventData.putString("screen_name", context.getClass().getSimpleName());
            eventData.putString("channel_id", channel.getTitle());
            eventData.putString("button_id", CARD_BUTTON_ID);
            AnalyticsEvents.logClickWithParams(context, CARD_BUTTON_ID, eventData);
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
            // Reads the list at the holder's current position, so it reflects the list as it is
            // when tracking asks, not the channel passed to the last bind.
            return ((Schedule)channels.get(getItemPosition())).getTitle();
        }

        @Override
        public String getPlacement() {
            return "explore_channel_list";
        }

        void bind(Schedule channel) {
            // Adds aspect_ratio=4x5 to the image URL and keeps any query the URL already has; a
            // failed load shows the placeholder drawable.
            Uri uri = Uri
                    .parse(channel.getImageUrl())
                    .buildUpon()
                    .appendQueryParameter("aspect_ratio", "4x5")
                    .build();
            Glide.with(context)
                    .asBitmap()
                    .load(uri.toString())
                    .error(R.drawable.placeholder_channel_list)
                    .into(channelImage);
            // The badge is visible only for users who are not subscribed, but its image is loaded
            // either way.
            lockIcon.setVisibility(
                    !UserProfile.isSubscribed(context) ? View.VISIBLE : View.GONE
            );
            Glide.with(context).load(context.getString(R.string.lock_icon_url)).into(lockIcon);
            // Set again on every bind, so a recycled holder opens the channel it now shows.
            card.setOnClickListener(v -> openChannel(channel, v));
        }
    }
}
