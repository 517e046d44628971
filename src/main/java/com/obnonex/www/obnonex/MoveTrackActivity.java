/*
 * Lets the user pick a channel to move a track to and returns the choice to the caller. onCreate
 * takes a TrackAction from the launching intent, refreshes the user's channels, and observes the
 * stored list so that updateEmptyState can fill MoveTrackChannelAdapter and preselect its first
 * entry. Tapping a row changes the adapter's selection. The move button hands that selection to
 * moveTrack, which uploads the change and finishes with RESULT_OK and a channel_id extra.
 */
package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import app.channels.ChannelsByIdFetcher;
import app.data.Schedule;
import app.profile.UserProfile;
import app.track.TrackAction;
import app.track.TrackSync;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MoveTrackActivity extends BaseActivity {

    public static String TRACK_EXTRA = "track_object";

    /**
     * A null or empty list shows the empty message, hides the move button and clears the
     * selection. Otherwise the first item's title becomes the selection, so every new emission
     * resets any row the user had tapped.
     */
    private static void updateEmptyState(TextView emptyView,
                                         Button moveButton,
                                         MoveTrackChannelAdapter adapter,
                                         List<Schedule> items) {
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>());
            adapter.setChannelId(null);
        } else {
            emptyView.setVisibility(View.GONE);
            moveButton.setVisibility(View.VISIBLE);
            adapter.setItems(items);
            adapter.setChannelId(items.get(0).getTitle());
        }
    }

    /**
     * The action's id is cleared and the selected channel id is written into its title field
     * before the upload. The same id goes back to the caller as the channel_id extra, and it is
     * null if nothing is selected.
     */
    private void moveTrack(TrackAction trackAction,
                           MoveTrackChannelAdapter adapter, View view) {
        trackAction.setId(null);
        trackAction.setTitle(adapter.getChannelId());
        TrackSync.uploadTrackChange(MoveTrackActivity.this, trackAction);

        Intent returnChannelId = new Intent();
        returnChannelId.putExtra("channel_id", adapter.getChannelId());
        setResult(Activity.RESULT_OK, returnChannelId);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a TrackAction under TRACK_EXTRA; getExtras() returns
        // null when the intent has no extras at all.
        TrackAction trackAction = (TrackAction) getIntent()
                .getExtras().getSerializable(TRACK_EXTRA);

        ChannelsByIdFetcher.loadChannelsById(
                this,
                UserProfile.getSavedUserId(this)
        );

        setContentView(R.layout.activity_move_track);

        TextView emptyView = findViewById(R.id.move_track_empty);
        RecyclerView channelListView = findViewById
                (R.id.move_track_channels_list_view);
        Button moveButton = findViewById(R.id.move);

        MoveTrackChannelAdapter channelAdapter = new MoveTrackChannelAdapter();
        channelListView.setAdapter(channelAdapter);
        channelListView.setLayoutManager(
                new LinearLayoutManager(this,
                        RecyclerView.VERTICAL,
                        false)
        );

        // The list is keyed by the saved user id and observed with this activity as owner, so
        // updates stop once the activity is destroyed.
        ObnonexDatabase.getInstance(this)
                .getTrackDao2().getLiveById(UserProfile.getSavedUserId(this))
                .observe(this, items ->
                        updateEmptyState(emptyView, moveButton, channelAdapter, items)
                );

        // The click reads the adapter's selection at the moment of the tap, not when the listener
        // is set up.
        moveButton.setOnClickListener(
                v -> moveTrack(trackAction, channelAdapter, v)
        );

    }

    /**
     * A single-selection list. channelId holds the getTitle() of the chosen Schedule, and rows
     * compare against it to draw their selected state.
     */
    public class MoveTrackChannelAdapter
            extends RecyclerView.Adapter<MoveTrackChannelAdapter.MoveTrackChannelViewHolder> {
        private List<Schedule> items = new ArrayList<>();
        private String channelId;

        MoveTrackChannelAdapter() {
        }

        @NonNull
        @Override
        public MoveTrackChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.move_track_channel_list_item, parent, false);
            return new MoveTrackChannelViewHolder(view);
        }

        /**
         * Both setters refresh every row. A selection change alters the selected state of up to
         * two rows, and setItems may replace the list entirely.
         */
        void setItems(List<Schedule> channels) {
            items = channels;
            notifyDataSetChanged();
        }

        void setChannelId(String channelId) {
            this.channelId = channelId;
            notifyDataSetChanged();
        }

        String getChannelId() {
            return this.channelId;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MoveTrackChannelViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        class MoveTrackChannelViewHolder extends RecyclerView.ViewHolder {

            TextView channelName;
            ImageView channelImage;
            View channelBox;

            MoveTrackChannelViewHolder(View view) {
                super(view);
                this.channelImage = view.findViewById(R.id.channel_image);
                this.channelName = view.findViewById(R.id.channel_name);
                this.channelBox = view.findViewById(R.id.channel_box);
            }

            private void onChannelClick(Schedule e, View view) {
                setChannelId(e.getTitle());
            }

            /**
             * A row is drawn selected when its title equals channelId. With no selection,
             * channelId is null and equals returns false, so no row is selected. The image loads
             * from getCategory() and the label comes from getSlug().
             */
            void bind(final Schedule e) {
                Glide.with(MoveTrackActivity.this)
                        .load(e.getCategory())
                        .into(this.channelImage);
                channelName.setText(e.getSlug());
                channelBox.setOnClickListener(
                        v -> this.onChannelClick(e, v)
                );
                channelBox.setSelected(
                        e.getTitle().equals(channelId)
                );
            }
        }
    }

}
