/*
 * Exercises two media screens. The first is LocalMediaPlayerActivity, opened from a VIEW intent on
 * a WAV file that wav writes into the cache directory. The second is VideoOnboardingActivity,
 * whose continue button depends on its video. The local test checks the intent resolves to the
 * activity, then waits for the player to be ready with playWhenReady set. The onboarding tests
 * call the VideoView's prepared listener by hand, and check the activity finishes on continue, or
 * at once when the url extra is empty.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.media3.common.Player;
import androidx.media3.ui.LegacyPlayerControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalAndOnboardingPlayerTest {

    /** A short silent mono 16-bit WAV in the app's cache. */
    static Uri wav(Application app, String name, int ms) throws Exception {
        // n is the sample count. For example, 30000 ms at 8000 Hz gives 240000 samples, which is
        // 480000 data bytes after the 44-byte header.
        int rate = 8000, n = rate * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // These are the RIFF fields in order: chunk size (36 plus the data size), a 16-byte fmt
        // chunk, PCM format 1, one channel, the rate, a byte rate of rate times 2, block align 2,
        // 16 bits per sample, then the data size. The sample bytes stay zero from allocate, which
        // is silence.
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b.array()); }
        return Uri.fromFile(f);
    }

    @Test
    public void aLocalAudioFileOpenedByAViewIntentPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(wav(app, "memo.wav", 30000), "audio/wav");
        // Checks that the manifest routes an audio/wav VIEW intent to this activity before the
        // test builds it.
        assertEquals(LocalMediaPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        ActivityController<LocalMediaPlayerActivity> controller =
                Robolectric.buildActivity(LocalMediaPlayerActivity.class, view).setup();
        LocalMediaPlayerActivity activity = controller.get();
        // The title shows only the file name, not the cache path.
        assertEquals("memo.wav", ((TextView) activity.findViewById(R.id.media_name)).getText().toString());
        Player player = ((LegacyPlayerControlView) activity.findViewById(R.id.player_view)).getPlayer();
        // READY, or ENDED when the silent file has already played through between two looks.
        Wait.until("the player ready", () -> {
            // The main looper is advanced 10 ms per check, so the player's posted messages run
            // between looks.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return player.getPlaybackState() >= Player.STATE_READY;
        });
        assertTrue(player.getPlayWhenReady());
        controller.destroy();
    }

    @Test
    public void theOnboardingVideoUnlocksContinueWhenItStops() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/explainer.mp4");
        VideoOnboardingActivity activity = Robolectric.buildActivity(VideoOnboardingActivity.class, intent).setup().get();
        assertFalse(activity.continueButton.isEnabled());

        VideoView video = activity.findViewById(R.id.video_view);
        // Robolectric records the prepared listener, and the test calls it with a null
        // MediaPlayer. The test therefore passes only if the listener leaves its argument alone.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Idled so that anything the listener posts has run before the button is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.continueButton.isEnabled());

        activity.continueButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOnboardingClosesAtOnceWithoutAVideo() {
        VideoOnboardingActivity activity = Robolectric.buildActivity(VideoOnboardingActivity.class,
                new Intent().putExtra("url", "")).setup().get();
        // With an empty url, the activity finishes during setup without starting any video.
        assertTrue(activity.isFinishing());
    }
}
