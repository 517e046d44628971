/*
 * Plays a video from the "url" extra while a bar tracks its progress. The continue button stays
 * disabled until playback stops, then closes the screen with a slide-out animation. A missing or
 * empty url closes the screen at once, and a back press logs an app event before finishing.
 */
package com.obnonex.www.obnonex;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.analytics.AppEventLogger;

import java.util.HashMap;
import java.util.Map;

import base.BaseActivity;

public class VideoOnboardingActivity extends BaseActivity {

    private ProgressBar progressBar, loadingBar;
    Button continueButton;
    /**
     * Bound to the main looper; the progress runnable reposts itself on it every
     * progressIntervalMs (10 ms).
     */
    private Handler handler = new Handler();
    private int progressIntervalMs = 10;
    /**
     * Sent as the "button" value of the back-press event.
     */
    private String buttonName = "back_press";

    private void onContinueClicked(View view) {
        finish();
        overridePendingTransition(R.anim.stay_in_place , R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("button", buttonName);
        eventData.put("activity", this.getClass().getSimpleName());
        // The event carries the button name and this activity's class name.
        AppEventLogger.sendAppEvent(this.getApplicationContext(), 2, 2, eventData);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_onboarding);

        continueButton = findViewById(R.id.continue_button);
        continueButton.setEnabled(false);

        // The intent is expected to have extras; only the url value itself is checked for null or
        // empty.
        String url = getIntent().getExtras().getString("url");

        if (url == null || url.isEmpty()) {
            finish();
            overridePendingTransition(R.anim.stay_in_place , R.anim.slide_out_bottom);
            return;
        }

        // Initialize video
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(url);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(false);
        loadingBar = findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // If the video is buffered and ready to play,
                // get the video duration in ms
                int duration = videoView.getDuration();
                // The bar's maximum is the duration in milliseconds, so the playback position maps
                // directly to its progress.
                progressBar.setMax(duration);

                loadingBar.setVisibility(View.GONE);

                videoView.start();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // Updates continue only while playing and before the end; any stop fills
                        // the bar and enables continue. For a 30000 ms video this is about 3000
                        // updates at 10 ms spacing.
                        if (videoView.isPlaying() && videoView.getCurrentPosition()<duration) {
                            progressBar.setProgress(videoView.getCurrentPosition());
                            handler.postDelayed(this, progressIntervalMs);
                        } else {
                            progressBar.setProgress(duration);
                            continueButton.setEnabled(true);
                        }
                    }
                };
                handler.post(run);
            }
        });

        continueButton.setOnClickListener(view -> onContinueClicked(view));
    }
}
