/*
 * Shows the playlist entry whose state column is 1 or 2 and lets the user start or control its
 * playback. A CursorLoader on the playlist content URI feeds showTrack. showTrack fills the title,
 * loader and play/pause views, swaps the playlist fragment for the video layout when a video URL
 * is present, tints the background from the artwork, and wires the start button through
 * setupPlayButton. Separately, a bound MediaPlayerService pushes player instances through
 * playerObserver, which attaches each one to the control and video views or falls back to the
 * start button. The activity finishes as soon as the query returns no rows.
 */
package com.obnonex.www.obnonex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import androidx.palette.graphics.Palette;

import androidx.media3.ui.LegacyPlayerControlView;
import androidx.media3.ui.PlayerView;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.ColorUtils;

import app.analytics.AppEventLogger;

import base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import tracking.PlaybackTracker;

import androidx.media3.common.Player;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class MediaPlayerActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order matters because showTrack reads by index: 0 is Playlist._id, 1 title, 2 state,
     * 3 type, 4 img_url, 5 track_id and 6 video_url. Inserting or reordering entries here shifts
     * every getInt and getString call below.
     */
    private static final String[] PROJECTION = {
            "Playlist._id",
            "title",
            "state",
            "type",
            "img_url",
            "track_id",
            "video_url",
    };

    private View loaderView;
    private View playPauseView;
    private View progressView, positionView, durationView;
    private ImageView backgroundView;
    private TextView nowPlayingTrackView;
    private ImageView settingsIcon, backButton;
    private FrameLayout startPlayerButton;
    private View activePlayerView;
    private DisposableObserver playerObserver;
    ServiceConnection playerConnection;
    private RelativeLayout videoPlayerLayout;
    private LegacyPlayerControlView playerControlView;
    private TextView nowPlayingStringView;
    private View topShadowView, bottomShadowView;
    /**
     * startPosition is where the next play tap asks the service to begin, and it stays 0 until
     * onTrackLoaded sets it. When playerMode is 1, setupPlayButton skips both the saved-position
     * lookup and playback tracking.
     */
    int startPosition, playerMode;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows whose state is 1 or 2 are returned, in the provider's default order since no
        // sort is given. The id argument is ignored, so the single loader started in onCreate uses
        // this query. CursorLoader re-queries when the URI's data changes, so showTrack runs again
        // on each playlist update.
        return new CursorLoader(this,
                ObnonexContract.Playlist.CONTENT_URI,
                PROJECTION,
                "state = ? OR state = ?",
                new String[]{String.valueOf(1), String.valueOf(2)},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showTrack(loader, data);
    }

    /**
     * Only the first row is read, so any further matching rows are ignored. State 2 shows the
     * play/pause view and state 1 shows the loader view; any other state hides both.
     */
    public void showTrack(Loader<Cursor> loader, Cursor cursor) {

        if (cursor != null && cursor.moveToFirst()) {

            int state = cursor.getInt(2);
            int trackType = cursor.getInt(3);

            nowPlayingTrackView.setText(cursor.getString(1));
            nowPlayingTrackView.setSelected(true);

            playPauseView.setVisibility(
                    state == 2 ?
                            View.VISIBLE : View.GONE
            );

            loaderView.setVisibility(
                    (state == 1) ?
                            View.VISIBLE : View.GONE
            );

            FragmentManager fm        = getSupportFragmentManager();
            FragmentTransaction ft     = fm.beginTransaction();
            Fragment playlistFragment = fm.findFragmentById(R.id.fragment_playlist);
            // A non-null video_url hides the playlist fragment and reveals the video layout; a
            // null one does the reverse. Any RuntimeException from building or committing this
            // transaction is logged, and the method carries on with the rest of the row.
            try {
                if (cursor.getString(6) != null) {
                    ft.hide(playlistFragment);
                    videoPlayerLayout.setVisibility(View.VISIBLE);
                } else {
                    videoPlayerLayout.setVisibility(View.GONE);
                    ft.show(playlistFragment);
                }
                ft.commit();
            } catch(RuntimeException r) {
                Log.e(MediaPlayerActivity.class.getSimpleName(), r.toString());
            }

            // When the type column is 1, the seek bar, position and duration views are hidden; any
            // other type shows them.
            boolean isPodcast = trackType == 1;
            int trackId = cursor.getInt(5);

            // This runs on every load, so each playlist update registers a new saved-position
            // lookup and replaces the start button's click listener with one bound to the current
            // trackId.
            setupPlayButton(trackId, playerMode);

            progressView.setVisibility(isPodcast ? View.GONE : View.VISIBLE);
            positionView.setVisibility(isPodcast ? View.GONE : View.VISIBLE);
            durationView.setVisibility(isPodcast ? View.GONE : View.VISIBLE);

            Glide.with(getApplicationContext())
                    .asBitmap().load(cursor.getString(4))
                    .into(new BitmapImageViewTarget(backgroundView) {

                        @Override
                        protected void setResource(final Bitmap resource) {
                            // A failed or cleared load hands null, which Palette refuses.
                            if (resource == null) return;
                            Palette.from(resource)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            // The dominant swatch is preferred, with the muted
                                            // swatch as fallback; if both are null the background
                                            // color is left as it was. The chosen RGB goes through
                                            // ColorUtils.adjustColor with factor 0.25 before it is
                                            // applied.
                                            Palette.Swatch swatch;
                                            if (palette.getDominantSwatch() != null) {
                                                swatch = palette.getDominantSwatch();
                                            } else {
                                                swatch = palette.getMutedSwatch();
                                            }
                                            if (swatch != null)
                                                backgroundView.setBackgroundColor(
                                                        ColorUtils.adjustColor(
                                                                swatch.getRgb(),
                                                                0.25f
                                                        )
                                                );
                                        }
                                    });
                        }
                    });

        } else {
            //no playing or paused track in playlist
            finish();
        }
    }

    /**
     * The media controls are shown or hidden together with the back button, settings icon, title,
     * now-playing label and both shadow overlays, so the whole group appears and vanishes as one.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            playerControlView.show();
        } else {
            playerControlView.hide();
        }
        backButton.setVisibility(visible? View.VISIBLE : View.GONE);
        settingsIcon.setVisibility(visible? View.VISIBLE : View.GONE);
        nowPlayingTrackView.setVisibility(visible? View.VISIBLE : View.GONE);
        nowPlayingStringView.setVisibility(visible? View.VISIBLE : View.GONE);
        topShadowView.setVisibility(visible? View.VISIBLE : View.GONE);
        bottomShadowView.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    private void toggleControls(View view) {
        // The control view's current visibility decides the direction: if it is visible,
        // everything is hidden; otherwise everything is shown.
        setControlsVisible(playerControlView.getVisibility() != View.VISIBLE);
    }

    private void onTrackLoaded(LiveData<Track> r, Track trackRecord) {
        // Removing the observers after the first delivery turns this into a one-shot read of the
        // saved track. Example: a saved position of 25000 gives a startPosition of 15000, while
        // 4000 would go negative and is clamped to 0.
        r.removeObservers(MediaPlayerActivity.this);
        if (trackRecord == null) {
            return;
        }
        // resume a little before the saved position
        startPosition = Math.max(0,
                trackRecord.getPosition() - 10000);
    }

    void setupPlayButton(final int trackId,
                         final int playerMode) {

        if (playerMode != 1) {
            LiveData<Track> r = ObnonexDatabase.getInstance(this)
                    .getContentDao().observeById(trackId);
            r.observe(this, t -> onTrackLoaded(r, t));
        }

        // startPosition is read when the button is tapped. It therefore holds whatever
        // onTrackLoaded has set by then, or its earlier value if the lookup has not delivered yet.
        startPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, Object> args = new HashMap<>();
                args.put("button", "play_button");
                args.put("activity", "MediaPlayerActivity");
                args.put("track_id", trackId);
                // The tap is logged with the button name, the screen and the trackId before the
                // service is asked to load the track.
                AppEventLogger.sendAppEvent(
                        MediaPlayerActivity.this,
                        2,
                        2, args);

                MediaPlayerService.startLoadTrack(
                        MediaPlayerActivity.this,
                        trackId,
                        startPosition
                );

                // Playback tracking starts only when playerMode is not 1, the same condition that
                // guards the saved-position lookup above.
                if (playerMode != 1) {
                    PlaybackTracker.startTracking(
                            MediaPlayerActivity.this, trackId, "MediaPlayerActivity"
                    );
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loaderView = findViewById(R.id.loader);
        playPauseView = findViewById(R.id.play_pause);
        progressView = findViewById(R.id.exo_progress);
        positionView = findViewById(R.id.exo_position);
        durationView = findViewById(R.id.exo_duration);
        backgroundView = findViewById(R.id.background_view);
        nowPlayingTrackView = findViewById(R.id.now_playing_track);
        settingsIcon = findViewById(R.id.settings_icon);
        backButton = findViewById(R.id.back);

        activePlayerView = findViewById(R.id.active_player);
        startPlayerButton = findViewById(R.id.start_player);
        videoPlayerLayout = findViewById(R.id.video_player_layout);
        playerControlView = findViewById(R.id.exo_player_view);
        nowPlayingStringView = findViewById(R.id.now_playing_string);
        topShadowView = findViewById(R.id.top_shadow);
        bottomShadowView = findViewById(R.id.bottom_shadow);

        // MediaPlayerSettingsFragment is a platform DialogFragment, so it is shown through the
        // framework getFragmentManager rather than the support manager that holds the playlist
        // fragment.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventLogger.sendButtonEvent(getBaseContext(), "settings_icon");
                MediaPlayerSettingsFragment dialogFragment = new MediaPlayerSettingsFragment();
                dialogFragment.show(getFragmentManager(),
                        MediaPlayerSettingsFragment.FRAGMENT_TAG);
            }
        });

        backButton.setOnClickListener( view -> onBackPressed());

        PlayerView playerView = findViewById(R.id.exo_video_player_view);

        videoPlayerLayout.setOnClickListener(
                this::toggleControls
        );


        // This observer receives player instances from the bound service. onComplete and onError
        // are empty, so a terminated stream leaves the views in their last state.
        playerObserver = new DisposableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        this.bindPlayer((Player) o);
                    }

                    // A non-null player whose playback state is not 1 (idle) is attached to both the control view
                    // and the video view, and the start button is hidden. Otherwise only the start
                    // button shows.
                    public void bindPlayer(final Player p) {
                        if (p != null && p.getPlaybackState() != 1) {
                            startPlayerButton.setVisibility(View.GONE);
                            activePlayerView.setVisibility(View.VISIBLE);
                            playerControlView.setPlayer(p);
                            playerControlView.show();
                            playerView.setPlayer(p);
                        } else {
                            startPlayerButton.setVisibility(View.VISIBLE);
                            activePlayerView.setVisibility(View.GONE);
                        }
                    }
                };

        // Once the service is bound, its player holder is observed on the main thread so that
        // bindPlayer can touch views directly.
        playerConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        ((MediaPlayerService.PlayerBinder) service)
                                .getPlayerHolder()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(playerObserver);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };

        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbind happens
        // in onDestroy.
        bindService(
                new Intent(this, MediaPlayerService.class),
                playerConnection,
                Context.BIND_AUTO_CREATE
        );

        getSupportLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onDestroy() {
        // The observer is disposed before unbinding so that no later player emission reaches the
        // views of a destroyed activity.
        playerObserver.dispose();
        unbindService(playerConnection);
        super.onDestroy();
    }
}
