/*
 * Binds one short video item in a RecyclerView. bind streams the video through a proxy URL, loads
 * the poster and channel image with Glide, fills the channel text, and wires listeners for
 * seeking, tapping and opening the channel. When the VideoView is prepared, its listener stores
 * the MediaPlayer, starts playback, scales the view and starts a 100 ms polling loop on
 * progressHandler. That loop moves the seek bar and records the furthest progress. releasePlayer
 * logs a view event, stops polling and releases the player.
 */
package app.db.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.FeedAdapter;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.SharedInstanceHolder;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.Locale;

public class ShortViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private VideoView videoView;
    private View pauseOverlay;
    private ImageView thumbnailView;
    private ImageView posterView;
    private ConstraintLayout controlsLayout;
    private TextView timeLabel;
    private SeekBar seekBar;
    private View overlayView;
    /**
     * Drives the polling loop. bind and releasePlayer clear its whole queue, so anything else
     * posted through getHandler is cleared as well.
     */
    private Handler progressHandler;
    private LinearLayout bottomBar;
    private Runnable progressRunnable;
    /**
     * Set only in onPrepared and nulled in releasePlayer. startPlayback, adjustAspectRatio,
     * updateProgress and the seek listener check it first, so they do nothing before preparation.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Polling period for updateProgress, which gives about ten seek bar updates a second.
     */
    private final int progressIntervalMs = 100;
    /**
     * Highest seek bar value seen by updateProgress, reported as the position in releasePlayer.
     * Math.max never lowers it, so seeking backward does not reduce it.
     */
    private int maxProgress = 0;
    private LinearLayout channelContainer;

    public ShortViewHolder(View itemView, Context context) {
        super(itemView);

        progressRunnable = null;

        this.context = context;

        videoView = itemView.findViewById(R.id.shortVideoView);
        thumbnailView = itemView.findViewById(R.id.thumbnailView);
        controlsLayout = itemView.findViewById(R.id.controlsLayout);
        seekBar = itemView.findViewById(R.id.videoProgress);
        overlayView = itemView.findViewById(R.id.clickableOverlay);
        pauseOverlay = itemView.findViewById(R.id.shortPlayPauseOverlay);
        timeLabel = itemView.findViewById(R.id.videoTime);
        bottomBar = itemView.findViewById(R.id.bottomBar);
        posterView = itemView.findViewById(R.id.videoPoster);
        channelContainer = itemView.findViewById(R.id.shortChannelContainer);

        progressHandler = new Handler();
    }

    /**
     * Exposes the same Handler that runs progress polling, so anything posted or removed through
     * it shares the polling queue.
     */
    public Handler getHandler() {
        return this.progressHandler;
    }

    /**
     * Switches the channel bar to its gradient background, theme-coloured label and play icon.
     * updateProgress calls it on every tick from the halfway point on, so it runs many times and
     * must be harmless to repeat.
     */
    private void resetControls() {
        channelContainer.setBackground(context.getResources().getDrawable(R.drawable.short_bottom_bar_gradient));
        TextView channelText = itemView.findViewById(R.id.shortChannelLabel);

        channelText.setTextColor(context.getResources().getColor(R.color.themeColor));
        itemView.findViewById(R.id.shortChannelPlayButton).setVisibility(View.GONE);
        itemView.findViewById(R.id.shortChannelPlayIcon).setVisibility(View.VISIBLE);
    }

    /**
     * Holders are recycled, so each call replaces every listener and the progress runnable rather
     * than adding to them.
     */
    public void bind(ShortViewData shortData) {

        // The Chapter's type field holds the video address, which ShortsSyncHelper.parseShort
        // fills from the JSON url. The proxy URL built from it is what the VideoView plays.
        videoView.setVideoPath(SharedInstanceHolder.getInstance(context).getProxyUrl(shortData.getVideo().getType()));

        // The poster comes from the Chapter's url field, which parseShort fills from the JSON
        // thumbnail. A request at 10 percent of full size is shown first.
        Glide.with(context).load(shortData.getVideo().getUrl()).thumbnail(0.1F).into(posterView);
        // Adds aspect_ratio=4x5 to the channel's category address while keeping any query
        // parameters it already has.
        Uri uri = Uri.parse(shortData.getChannel().getCategory()).buildUpon().appendQueryParameter("aspect_ratio", "4x5").build();
        RequestBuilder requestBuilder = (RequestBuilder) Glide.with(context).load(uri.toString())
                .placeholder(R.drawable.channel_placeholder_image);
        requestBuilder.into((ImageView) itemView.findViewById(R.id.shortChannelThumbnail));

        // The thumbnail, the title text and the whole channel container all open the same channel
        // screen by title.
        itemView.findViewById(R.id.shortChannelThumbnail).setOnClickListener(v -> {
            onThumbnailClick(shortData, v);
        });

        itemView.findViewById(R.id.shortChannelTextView).setOnClickListener(v -> {
            onTitleClick(shortData, v);
        });

        ((TextView) itemView.findViewById(R.id.shortChannelTextView)).setText(shortData.getChannel().getSlug());
        ((TextView)itemView.findViewById(R.id.shortChannelListenersView)).setText(String.format(Locale.ENGLISH,"%s %s", AppUtils.formatCount(shortData.getChannel().getWeight()), context.getString(R.string.listeners)));
        ((TextView)itemView.findViewById(R.id.shortDescription)).setText(shortData.getChannel().getDescription());

        // The thumbnail stays visible until onPrepared or a buffering-end event hides it.
        thumbnailView.setVisibility(View.VISIBLE);

        // Clears any polling left from this holder's previous binding before the new runnable is
        // created.
        progressHandler.removeCallbacksAndMessages(null);

        progressRunnable = () -> updateProgress();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Programmatic updates from updateProgress also arrive here; only a user's touch
                // seeks the player or moves the label.
                if (!fromUser)
                    return;

                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }

                // Seek bar values are milliseconds because onPrepared sets the max to the
                // duration. For example, 75000 gives 1 minute and 15 seconds, so the label reads
                // 01:15.
                int milliseconds = progress;
                int minutes = milliseconds / 60000;
                int seconds = (milliseconds % 60000) / 1000;

                timeLabel.setText(String.format("%02d:%02d", minutes, seconds));

                // Centres the label over the thumb, then keeps it inside the bar. Progress 30000
                // of max 60000 on a 1000 px bar with a 100 px label gives 500 - 50 = 450. Near the
                // ends it stops at 0 or at 900.
                int position = progress * seekBar.getWidth() / seekBar.getMax() - timeLabel.getWidth() / 2;
                position = Math.min(position, seekBar.getWidth() - timeLabel.getWidth());
                position = Math.max(position, 0);

                applyMargins(timeLabel, position, 0, 0,(int)AppUtils.dpToPixels(8, context) );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The controls hide and the time label shows only while the user drags;
                // onStopTrackingTouch reverses both.
                controlsLayout.setVisibility(View.GONE);
                timeLabel.setVisibility(View.VISIBLE);

                // Pausing during the drag stops playback from moving under the finger; playback
                // resumes on release.
                if (mediaPlayer != null) {
                    pausePlayback();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controlsLayout.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.GONE);

                if (mediaPlayer != null) {
                    resumePlayback();
                }
            }
        });
        pauseOverlay.setOnClickListener(v -> {
            onOverlayClick(v);
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Must be stored first, because startPlayback and adjustAspectRatio below return
                // early while mediaPlayer is null.
                mediaPlayer = player;
                thumbnailView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);

                // The overlay height is the screen width minus the controls and bottom bar
                // heights. For example, 1080 - 120 - 200 = 760 px.
                overlayView.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels -
                        controlsLayout.getLayoutParams().height -
                        bottomBar.getLayoutParams().height;

                // A tap on the video area pauses or resumes depending on whether the VideoView is
                // playing.
                overlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoView.isPlaying()) {
                            pausePlayback();

                        } else {
                            resumePlayback();
                        }
                    }
                });

                startPlayback();
                adjustAspectRatio();

                // The seek bar max becomes the duration in milliseconds before polling is posted,
                // so the first tick already uses that scale.
                seekBar.setMax(player.getDuration());
                progressHandler.post(progressRunnable);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Calling start after completion plays the video again from the beginning, so each
                // short loops until it is released.
                startPlayback();
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                // Buffering events show and hide the thumbnail, and the first rendered frame hides
                // the poster and the pause overlay.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        thumbnailView.setVisibility(View.VISIBLE);
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        thumbnailView.setVisibility(View.GONE);
                        break;

                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        posterView.setVisibility(View.GONE);
                        pauseOverlay.setVisibility(View.GONE);
                        break;
                }

                // Returning false reports that this listener did not handle the info.
                return false;
            }
        });

        channelContainer.setOnClickListener(v -> {
            onChannelContainerClick(shortData, v);
        });
    }

    private void onThumbnailClick(ShortViewData shortData, View v) {
        openChannel(shortData.getChannel().getTitle());
    }

    private void onTitleClick(ShortViewData shortData, View v) {
        openChannel(shortData.getChannel().getTitle());
    }

    /**
     * One polling tick. While the player is playing, it records the bar's previous value in
     * maxProgress and moves the bar to the current position. It reposts itself every 100 ms even
     * when paused, so only removeCallbacksAndMessages or an exception ends the loop.
     */
    private void updateProgress() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Reads the bar before it is updated, so maxProgress trails the player by one
                // tick, about 100 ms.
                maxProgress = Math.max(maxProgress, seekBar.getProgress());

                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // From the halfway point on, for example position 10000 of a 20000 ms duration,
                // resetControls runs on every tick.
                if ((mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()/2)) {
                    resetControls();
                }
            }

            progressHandler.postDelayed(progressRunnable, progressIntervalMs);

        } catch (Exception e) {
            // An IllegalStateException means the player is no longer usable, so polling stops
            if (e instanceof IllegalStateException) {
                progressHandler.removeCallbacksAndMessages(null);
            } else {
                // Other exceptions are logged; because the repost above was skipped, polling stops
                // in this case too.
                Log.e(FeedAdapter.class.getName(), e.toString());
            }
        }
    }

    /**
     * Same effect as resumePlayback: hides the overlay, starts the stored player if there is one
     * and redoes the scaling.
     */
    private void onOverlayClick(View v) {
        pauseOverlay.setVisibility(View.GONE);
        startPlayback();
        adjustAspectRatio();
    }

    private void onChannelContainerClick(ShortViewData shortData, View v) {
        openChannel(shortData.getChannel().getTitle());
    }

    /**
     * Logs the click with the channel title under channel_id, then opens ChannelActivity with that
     * title and auto_play set. FLAG_ACTIVITY_CLEAR_TOP reuses a ChannelActivity already in the
     * task and closes the activities above it.
     */
    private void openChannel(String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelName);
        AnalyticsEvents.logClickWithParams(context, "short_video_listen_full_show", bundle);

        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("channel_id", channelName);
        intent.putExtra("auto_play", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Stretches the VideoView along one axis so the video fills it. The ratio of the video's
     * aspect to the view's aspect decides which axis.
     */
    private void adjustAspectRatio() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            float aspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
            // For example, a 1080x1920 video in a 1080x1080 view gives 0.5625 / 1.0 = 0.5625, so
            // scaleY becomes about 1.78. A 1920x1080 video gives 1.78, so scaleX becomes 1.78.
            float scaleCoefficient = aspectRatio / ((float) videoView.getWidth() / (float) videoView.getHeight());

            if (scaleCoefficient >= 1) {
                videoView.setScaleX(scaleCoefficient);
            } else {
                videoView.setScaleY(1 / scaleCoefficient);
            }
        } catch (Exception e) {
            // An IllegalStateException means the player is no longer usable
            if (e instanceof IllegalStateException) {
                return;
            }
            Log.e(ShortViewHolder.class.getName(), e.toString());
        }
    }

    /**
     * Changes margins only when the view's layout params support them; otherwise the call does
     * nothing.
     */
    private void applyMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    private void startPlayback() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // Ignored: the player may no longer be usable
        }
    }

    /**
     * Pauses through the VideoView, so it does not need mediaPlayer. If the pause throws, the
     * overlay is not shown.
     */
    public void pausePlayback() {
        try {
            videoView.pause();
            pauseOverlay.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Ignored: the player may no longer be usable
        }
    }

    /**
     * Without a stored player, only the overlay changes, because startPlayback and
     * adjustAspectRatio both return early.
     */
    public void resumePlayback() {
        startPlayback();
        pauseOverlay.setVisibility(View.GONE);
        adjustAspectRatio();
    }

    /**
     * Logs the view with the given id, the seek bar max as duration and maxProgress as position.
     * For example, a 20000 ms short watched to 15000 logs duration 20000 and position 15000.
     */
    public void releasePlayer(int shortVideoId) {
        if (seekBar != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("short_video_id", shortVideoId);
            bundle.putInt("duration", seekBar.getMax());
            bundle.putInt("position", maxProgress);
            AnalyticsEvents.logViewWithParams(context, "short_video_pager_item_view", bundle);
        }

        // Polling stops before release so no tick calls into a released player. Nulling
        // mediaPlayer afterwards makes later start, seek and scale calls do nothing.
        progressHandler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
