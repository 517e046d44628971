/*
 * Plays the single media item named by the launching intent's data URI, using an ExoPlayer shown
 * through a LegacyPlayerControlView. onCreate logs a local_play event and queries the content
 * resolver for a display name to use as the title; only after that does it build and start the
 * player. A SecurityException from the query records the error, goes to the permission path and
 * returns before any player exists. The permission-result path always finishes the activity, and
 * onDestroy releases the player only when one was built.
 */
package com.obnonex.www.obnonex;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.LegacyPlayerControlView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LocalMediaPlayerActivity extends Activity {

    private ExoPlayer player;
    /**
     * Set only from the result of request 200; it stays false when that result has an empty grant
     * array.
     */
    private boolean permissionGranted = false;

    public void requestStoragePermission() {
        // Reached after the name query threw a SecurityException. If the permission is already
        // granted, the failure has some other cause, so it is recorded, a failure toast is shown
        // and the activity closes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(new Throwable("Local player failed with having read permission"));
            Toast.makeText(this, R.string.local_playback_failure, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_media_player);

        Uri uri = getIntent().getData();
        Bundle logParams = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
        mFirebaseAnalytics.logEvent("local_play", logParams);
        // try-with-resources closes the cursor on every exit path and skips the close when the
        // query returns null.
        try (Cursor returnCursor = getContentResolver().query(uri, null, null, null, null, null)) {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String name = nameIndex >= 0 ? returnCursor.getString(nameIndex) : uri.getLastPathSegment();
                TextView nameView = (TextView) findViewById(R.id.media_name);
                nameView.setText(name);
            } else {
                TextView nameView = (TextView) findViewById(R.id.media_name);
                nameView.setText(uri.getLastPathSegment());
            }
        } catch (SecurityException e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            requestStoragePermission();
            // Returning here leaves player null, which onDestroy checks.
            return;
        }

        androidx.media3.exoplayer.DefaultRenderersFactory renderersFactory = new androidx.media3.exoplayer.DefaultRenderersFactory(this);

        // The true flag lets the player handle audio focus itself, using the default audio
        // attributes.
        player = new ExoPlayer.Builder(this).setRenderersFactory(renderersFactory)
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .setWakeMode(1)
                .build();

        player.setMediaItem(MediaItem.fromUri(uri));
        // setPlayWhenReady(true) already starts playback once preparation finishes; play() sets
        // the same flag again.
        player.setPlayWhenReady(true);
        player.prepare();
        player.play();

        LegacyPlayerControlView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        playerView.show();
    }

    @Override
    public void onDestroy() {
        // player is null when onCreate returned early after a SecurityException.
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes, or an empty result array, leave permissionGranted as it was.
        if (requestCode  == 200 &&  grantResults.length > 0) {
            permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }

        // The hint toast appears only when permission was granted; in every case the activity
        // finishes, and it does not retry playback itself.
        if (permissionGranted)
            Toast.makeText(this, R.string.permission_download_hint, Toast.LENGTH_SHORT).show();

        finish();
    }
}
