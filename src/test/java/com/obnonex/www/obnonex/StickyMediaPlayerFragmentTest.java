/*
 * Drives the sticky mini player and the channel screen against the local BackendServer and a
 * MediaPlayerService bound through MediaPlayerServiceTest, then checks both the fragment's
 * controller and the service's own session player. The first test queues two tracks and pauses
 * them through the service's pause action. It then presses play and pause on the fragment's
 * LegacyPlayerControlView and waits for both players to follow. The second test signs in a
 * non-member and plays a priced channel's free episode to its end. It checks that the Remote
 * Config notifier URL comes next and that MainActivity's unlock button opens FreeTrialActivity for
 * that channel.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.ui.LegacyPlayerControlView;

import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StickyMediaPlayerFragmentTest {
    @Test
    public void theMiniPlayerShowsTheQueuedTrackAndPausesIt() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The controller is kept so the test can reach the running service through service.get()
        // and end it with destroy() in the finally block.
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        Vector<ContentValues> list = new Vector<>();
        // Each queue row takes its track_id and url from the track the BackendServer stored under
        // c1, so the player loads audio that server serves; the other columns are fixed values.
        for (String title : new String[]{"Morning", "Evening"}) {
            JSONObject t = server.store.addTrack("c1", title, 7);
            ContentValues v = new ContentValues();
            v.put("track_id", t.getInt("id")); v.put("title", title); v.put("url", t.getString("url"));
            v.put("duration", 2500); v.put("parent_entity_name", "Calm"); v.put("parent_intent", "obnonex://channel/c1");
            v.put("type", 2); v.put("activity", "test");
            list.add(v);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StickyMediaPlayerFragment sticky = new StickyMediaPlayerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sticky).commitNow();
        LegacyPlayerControlView controls = sticky.getView().findViewById(R.id.sticky_player_controls);
        // The controls have no player straight after commitNow, so the test polls until the
        // fragment has attached one.
        Wait.until("the player", () -> controls.getPlayer() != null);
        // The shadow AudioTrack takes written audio as played at once, so a playing track would reach its
        // end (and the service pause itself) within milliseconds; the audio thread waits here until the test ends.
        AtomicBoolean hold = new AtomicBoolean(true);
        // Runs on the audio thread for each write; spinning while hold is true stalls further
        // writes, so playback cannot run ahead to the track's end. An interrupt returns at once so
        // the thread can stop.
        ShadowAudioTrack.OnAudioDataWrittenListener holdAudio = (track, data, format) -> {
            while (hold.get()) {
                try { Thread.sleep(5); } catch (InterruptedException e) { return; }
            }
        };
        ShadowAudioTrack.addAudioDataListener(holdAudio);
        try {
            // Loading starts at the first row's track_id at position 0, so "Morning" is the title
            // the mini player must show; deliver comes before the pause so the pause meets a
            // loaded queue.
            MediaPlayerService.enqueueAndLoad(app, list, list.get(0).getAsInteger("track_id"), 0);
            MediaPlayerServiceTest.deliver(service);
            // Calling onStartCommand directly (flags 0, start id 1) runs the pause synchronously,
            // before the title and play state are read.
            service.get().onStartCommand(new Intent("com.obnonex.www.obnonex.pause"), 0, 1);
            TextView title = sticky.getView().findViewById(R.id.title_text_view);
            Wait.until("the queued track", () -> "Morning".contentEquals(title.getText()));
            Player p = controls.getPlayer();
            // p is the fragment's controller, so a false play-when-ready shows that the
            // service-side pause reached the mini player.
            assertFalse(p.getPlayWhenReady());
            // served is the player inside the service's first session; clicks on the fragment's
            // buttons are checked against it, which proves the commands travel from the controller
            // to the session.
            Player served = service.get().getSessions().get(0).getPlayer();
            controls.findViewById(androidx.media3.ui.R.id.exo_play).performClick();
            Wait.until("playing", served::getPlayWhenReady);
            controls.findViewById(androidx.media3.ui.R.id.exo_pause).performClick();
            // Both sides must report paused: the service player stops, and the controller has seen
            // that change.
            Wait.until("paused", () -> !served.getPlayWhenReady() && !p.getPlayWhenReady());
        } finally {
            // hold is cleared before the listener is removed, so any audio write spinning in it
            // returns; the service is then destroyed even if an assertion failed.
            hold.set(false);
            ShadowAudioTrack.removeAudioDataListener(holdAudio);
            service.destroy();
        }
    }
    /**
     * A non-member plays a priced channel's free episode: the notifier follows it, and "Unlock next
     * episode" offers the locked one after it (the free trial, with too few coins).
     */
    @Test
    public void afterTheFreeEpisodesTheNotifierPlaysAndUnlockNextOffersTheLockedOne() throws Exception {
        BackendServer server = BackendServer.start();
        app.profile.FollowTest.signIn("Nell", "Nonmember");
        // The returned channel JSON gets a price of 99 on top of the fields addChannel stores.
        server.store.addChannel("pc", "Priced", "Pay to hear.", 1, 1, 7).put("price", 99);
        // Newest first: the free episode, then the locked one.
        server.store.addTrack("pc", "Locked two", 7).put("flags", 4).put("price_in_coins", 100000);
        server.store.addTrack("pc", "Free one", 7);
        String notifier = server.url() + "/audio/notice.mp3";
        // The notifier URL points at the BackendServer so the player can load it; the finally
        // block resets this default.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("audio_notifier_url", notifier));
        Application context = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        try {
            ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
                    new Intent(context, ChannelActivity.class).putExtra("channel_id", "pc")).setup().get();
            androidx.recyclerview.widget.RecyclerView list = channel.findViewById(R.id.recycler_view);
            // Waiting for the locked row means the list has loaded, including the free episode's
            // row.
            Wait.until("the episodes", () -> ChannelScreensTest.rowWithText(list, "Locked two") != null);
            Player served = service.get().getSessions().get(0).getPlayer();
            java.util.List<String> items = new java.util.ArrayList<>();
            // Every transition is recorded as "title uri" so the test can check the order of items
            // and not only the last one.
            served.addListener(new Player.Listener() {
                @Override
                public void onMediaItemTransition(MediaItem item, int reason) {
                    // Transitions to no item are skipped, so only real items count toward the
                    // last-two check.
                    if (item != null) items.add(item.mediaMetadata.title + " " + item.localConfiguration.uri);
                }
            });
            // Tapping the free row asks the service to play it; deliver then hands that request to
            // the bound service.
            ChannelScreensTest.rowWithText(list, "Free one").performClick();
            MediaPlayerServiceTest.deliver(service);
            // A listener hears the free episode to its end (the shadow audio output may get there at once;
            // else its last half second), the clock moving on. The notifier stays the player's item after it.
            Wait.until("the notifier", () -> {
                // Each poll moves the main looper on by 100 ms of clock time, so playback and the
                // player's callbacks advance between checks.
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                MediaItem item = served.getCurrentMediaItem();
                if (item == null) return false;
                boolean atNotifier = notifier.equals(String.valueOf(item.localConfiguration.uri));
                // Example: with a duration of 7000 ms and a position of 1200 ms, the player seeks
                // to 6500 ms. A player that is not yet READY, or is already inside the last 500
                // ms, is left alone.
                if (!atNotifier && served.getPlaybackState() == Player.STATE_READY
                        && served.getCurrentPosition() < served.getDuration() - 500) {
                    served.seekTo(served.getDuration() - 500);
                }
                return atNotifier;
            });
            // It came straight after the free episode.
            assertTrue(items.toString(), items.get(items.size() - 2).startsWith("Free one ") && items.get(items.size() - 1).endsWith(notifier));
            // skip_splash_screen takes MainActivity straight to its content, where the unlock
            // button is polled until it is shown.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("skip_splash_screen", true)).setup().get();
            View unlock = main.findViewById(R.id.unlock_next_episode_button);
            Wait.until("the unlock button", unlock::isShown);
            unlock.performClick();
            // The click starts an activity instead of spending coins, and that activity's intent
            // carries the channel id "pc".
            Intent trial = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(com.obnonex.www.obnonex.freetrial.FreeTrialActivity.class.getName(), trial.getComponent().getClassName());
            assertEquals("pc", trial.getStringExtra("channel_id"));
        } finally {
            // Restores the notifier default, ends the service and signs out whether or not the
            // assertions passed.
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("audio_notifier_url", ""));
            service.destroy();
            new app.profile.FollowTest().signOut();
        }
    }
}
