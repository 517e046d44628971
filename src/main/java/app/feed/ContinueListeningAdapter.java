/*
 * Shows the continue-listening row. submitList diffs incoming SyncJob lists into the adapter, and
 * each ChannelItemHolder binds one job to a card with a thumbnail, progress bar and inline player.
 * Clicks on the thumbnail, play, menu, stop and hide controls log analytics and then open
 * ChannelActivity, a free-trial flow or a removal dialog. The inline player is whatever the
 * PlaybackHost passed at construction returns at bind time. The Context is used to launch
 * activities and, in the options menu, is cast to an AppCompatActivity.
 */
package app.feed;

import app.profile.UserProfile;

import app.tracking.PlacementEvents;
import app.tracking.ImpressionTracker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RemoveChannelFragment;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AppEventLogger;
import app.track.TrackAction;
import app.data.SyncJob;
import app.channels.ChannelInfoDiffCallback;
import app.tracking.TrackableEntry;

public class ContinueListeningAdapter extends RecyclerView.Adapter<ContinueListeningAdapter.ChannelItemHolder> {
    private final Context context;
    /**
     * Raw list whose elements are SyncJob. submitList replaces it rather than changing it, and
     * onBindViewHolder and getEntityId read it by position.
     */
    private List channels;
    private PlaybackHost playerHost;

    public ContinueListeningAdapter(Context context, PlaybackHost playerHost) {
        this.context = context;
        this.channels = new ArrayList();
        this.playerHost = playerHost;
    }

    public void submitList(List<SyncJob> infoList) {
        // The diff is taken against the old list before the swap. The reference must be replaced
        // before dispatchUpdatesTo, because the notifications it sends rebind holders that read
        // channels by position. The caller's list is kept as given, so later changes to it skip
        // the diff.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChannelInfoDiffCallback(this.channels, infoList));
        this.channels = infoList;
        result.dispatchUpdatesTo(this);
    }


    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContinueListeningAdapter.ChannelItemHolder holder, int position) {
        // Elements are cast to SyncJob, so channels must hold only SyncJob instances.
        holder.bind((SyncJob) channels.get(position));
    }

    @NonNull
    @Override
    public ContinueListeningAdapter.ChannelItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view is inflated without attaching it to the parent, because RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_item_channel, viewGroup, false);
        return new ContinueListeningAdapter.ChannelItemHolder(view);
    }

    /**
     * Binds one SyncJob to a card. It reports to impression tracking through TrackableEntry with
     * the adapter position, entity type 1 and a fixed placement name.
     */
    class ChannelItemHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        CardView cardView;
        ImageView thumbnail;
        ProgressBar progressBar;
        View playButton;
        TextView titleText;
        View menuButton;
        LegacyPlayerControlView playerView;
        View liveIndicator;
        View replayIndicator;
        ImageView stopButton;
        ImageView hideButton;

        public ChannelItemHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.home_channel_card);
            thumbnail = itemView.findViewById(R.id.channel_thumbnail);
            progressBar = itemView.findViewById(R.id.progress_bar);
            playButton = itemView.findViewById(R.id.play_button);
            titleText = itemView.findViewById(R.id.channel_title);
            menuButton = itemView.findViewById(R.id.menu_button);
            playerView = itemView.findViewById(R.id.home_feed_player_view);
            liveIndicator = itemView.findViewById(R.id.live_indicator);
            replayIndicator = itemView.findViewById(R.id.replay_indicator);
            stopButton = itemView.findViewById(R.id.stop_player_btn);
            hideButton = itemView.findViewById(R.id.hide_player_btn);
        }

        /**
         * Logs the view event, opens ChannelActivity with the job's title as channel id, then
         * records a click. The click uses the position at click time, so it reflects any moves
         * since bind.
         */
        private void openChannel(SyncJob info, View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("view", "continue_listening_channel");
            params.put("fragment", context);
            params.put("channel_id", info.getTitle());
            AppEventLogger.sendAppEvent(context, 6, 2, params);
            Intent i = new Intent(context, ChannelActivity.class);
            i.putExtra("channel_id", info.getTitle());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

            ImpressionTracker.getInstance(context).recordClick(
                    PlacementEvents.buildEventWithCurrentTime(getEntityType(), info.getTitle(), getAdapterPosition(), getPlacement(), context),
                    getEntityType(), info.getTitle(), getAdapterPosition(), getPlacement());
        }

        private void playChannel(SyncJob info, View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "continue_listening_play_button");
            params.put("fragment", context);
            params.put("channel_id", info.getTitle());
            AppEventLogger.sendAppEvent(context, 2, 2, params);
            launchChannel(info);
        }

        private void showOptionsMenu(SyncJob job, View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "continue_listening_menu");
            params.put("fragment", context);
            params.put("channel_id", job.getTitle());
            AppEventLogger.sendAppEvent(context, 2, 2, params);

            Bundle channelBundle = new Bundle();
            channelBundle.putString("screen_name", "home_screen");
            channelBundle.putString("channel_id", job.getTitle());
            AnalyticsEvents.logClickWithParams(context, "continue_listening_menu", channelBundle);

            // Context must be an AppCompatActivity here, or the cast throws ClassCastException.
            // The activity's simple class name becomes the fragment tag.
            RemoveChannelFragment removeChannelFragment = new RemoveChannelFragment(context, job.getTitle());
            removeChannelFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), ((AppCompatActivity) context).getClass().getSimpleName());
        }

        /**
         * Pauses and detaches the player that bind attached. This relies on the card having a
         * player, which only the retry-count 1 and 2 cases of bind set.
         */
        private void stopPlayer(View v) {
            playerView.getPlayer().pause();
            playButton.setVisibility(View.VISIBLE);
            playerView.hide();
            playerView.setPlayer(null);
        }

        /**
         * Wired to the hide button, but it only launches the channel through launchChannel.
         */
        private void resumeChannel(SyncJob job, View v) {
            launchChannel(job);
        }

        /**
         * When the job's priority passes TrackAction.isFbPostFlag and the user is not subscribed,
         * only the free-trial flow starts. Otherwise ChannelActivity opens with auto_play set and
         * play_track_id taken from the job's sequence.
         */
        private void launchChannel(SyncJob info) {
            if (TrackAction.isFbPostFlag(info.getPriority()) && !UserProfile.isSubscribed(context)) {
                IntentUtils.startFreeTrial(context, info.getTitle());
                return;
            }

            Intent i = new Intent(context, ChannelActivity.class);
            i.putExtra("channel_id", info.getTitle());
            i.putExtra("auto_play", true);
            i.putExtra("play_track_id", info.getSequence());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }

        @Override
        public int getItemPosition() {
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        /**
         * Looks the job up again by the current adapter position instead of using the bound job,
         * so it follows the list after diff updates.
         */
        @Override
        public String getEntityId() {
            return ((SyncJob) channels.get(getAdapterPosition())).getTitle();
        }

        @Override
        public String getPlacement() {
            return "continue_listening_list";
        }

        /**
         * Runs on every bind of a recycled card. Each listener, size and player state is set again
         * here so nothing is left over from a previous job.
         */
        void bind(SyncJob info) {
            titleText.setText(info.getToken());
            Glide.with(context).load(info.getSubtitle()).into(this.thumbnail);
            thumbnail.setContentDescription(info.getTitle());
            // Thumbnail width is the screen width divided by 1.5, and its height is half of that.
            // A 1080 px wide screen gives 720 by 360, and the card gets the same width.
            int display_w = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 1.5F);
            thumbnail.getLayoutParams().width = display_w;
            thumbnail.getLayoutParams().height = (int) ((float) thumbnail.getLayoutParams().width / 2f);
            cardView.getLayoutParams().width = thumbnail.getLayoutParams().width;

            thumbnail.setOnClickListener((v) -> {
                ContinueListeningAdapter.ChannelItemHolder.this.openChannel(info, v);
            });
            // Shows the job's size as an integer percentage of the payload's duration. optInt
            // gives 0 for a missing duration, and the guard turns that into 0 progress instead of
            // a division by zero. For example, size 45 and duration 180 show 25.
            progressBar.setProgress(
                    info.getPayload().optInt("duration") > 0 ?
                            info.getSize() * 100 / info.getPayload().optInt("duration") : 0);

            playButton.setOnClickListener((v) -> {
                ContinueListeningAdapter.ChannelItemHolder.this.playChannel(info, v);
            });

            // The retry count picks the card mode. 1 shows the host's player with the replay
            // indicator, and 2 shows it with the live indicator. Any other value hides and
            // detaches the player and shows the play button.
            if (info.getRetryCount() == 1) {
                playButton.setVisibility(View.GONE);
                playerView.setPlayer(playerHost.getPlayer());
                playerView.show();

                liveIndicator.setVisibility(View.GONE);
                replayIndicator.setVisibility(View.VISIBLE);
            } else if (info.getRetryCount() == 2) {
                playButton.setVisibility(View.GONE);
                playerView.setPlayer(playerHost.getPlayer());
                playerView.show();

                liveIndicator.setVisibility(View.VISIBLE);
                replayIndicator.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                playerView.hide();
                playerView.setPlayer(null);
            }

            menuButton.setOnClickListener((v) -> {
                ContinueListeningAdapter.ChannelItemHolder.this.showOptionsMenu(info, v);
            });

            stopButton.setOnClickListener((v) -> {
                ContinueListeningAdapter.ChannelItemHolder.this.stopPlayer(v);
            });

            hideButton.setOnClickListener((v) -> {
                ContinueListeningAdapter.ChannelItemHolder.this.resumeChannel(info, v);
            });
        }
    }
}
