/*
 * Tests MediaPlayerService in Robolectric by sending the intent actions the screens send. setUp
 * starts the backend, creates the service and takes its Player from the binder. deliver drains the
 * started-service intents that Robolectric records and hands each one to onStartCommand. send
 * builds an action and delivers it at once, and await polls the main looper until a condition
 * holds. The tests cover loading and transport, speed, replacing and extending the queue, withheld
 * seek commands, the error toast, the sleep timer and the library's genres.
 */
package com.obnonex.www.obnonex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

import androidx.media3.common.Player;

import com.obnonex.www.obnonex.PlaybackSpeedFragment;
import com.obnonex.www.obnonex.PlayerStateHolder;
import com.obnonex.www.obnonex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import standin.BackendServer;

/** The player service, driven the way the screens drive it: by its intent actions. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private Application app;
    private ServiceController<MediaPlayerService> controller;
    /**
     * The service's Player, taken once in setUp; tests read its state directly after each
     * delivered action.
     */
    private Player player;

    /** A channel track the backend stand-in serves, queued the way the channel deep link queues it. */
    static ContentValues track(int id, String url) {
        ContentValues v = new ContentValues();
        v.put("track_id", id);
        v.put("title", "Track " + id);
        v.put("url", url);
        // Every queued track gets a fixed duration of 60000 ms, type 2, and the channel deep link
        // as its parent_intent.
        v.put("duration", 60000);
        v.put("parent_entity_name", "Channel");
        v.put("parent_intent", "obnonex://channel/c1");
        v.put("type", 2);
        v.put("activity", "test");
        return v;
    }

    static ContentValues served(String title) throws Exception {
        // The track is added to channel c1 on the backend's store, and its id and url go into the
        // queue entry, so the player loads media the backend serves.
        JSONObject t = BackendServer.start().store.addTrack("c1", title, 7);
        return track(t.getInt("id"), t.getString("url"));
    }

    /** Creates the player service and hands its binder for bindIntent to whoever binds to it. */
    public static ServiceController<MediaPlayerService> bound(Intent bindIntent) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        // Robolectric does not reach the service on a bind by itself, so the binder from onBind is
        // registered for the service's component name, and a later bindService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(bindIntent));
        return service;
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        // blockingFirst waits for the holder's first Player; the cast expects onBind to return a
        // PlayerBinder.
        player = ((MediaPlayerService.PlayerBinder) controller.get().onBind(new Intent()))
                .getPlayerHolder().blockingFirst();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Hands every intent the screens sent to the service, as the system would. */
    public static void deliver(ServiceController<MediaPlayerService> service) {
        Intent i;
        // The loop drains the queue, so intents started while one is being handled are delivered
        // in the same call; each one gets flags 0 and start id 1.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.get().onStartCommand(i, 0, 1);
        }
    }

    private void deliver() {
        deliver(controller);
    }

    private void send(String action) {
        app.startService(new Intent(app, MediaPlayerService.class).setAction("com.obnonex.www.obnonex." + action));
        deliver();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Each of up to 1000 rounds advances the main looper by 10 ms and sleeps 5 ms of real time
        // so that background loading can progress; the final assert fails if the condition never
        // held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private Vector<ContentValues> playlist() throws Exception {
        Vector<ContentValues> list = new Vector<>();
        list.add(served("a"));
        list.add(served("b"));
        list.add(served("c"));
        return list;
    }

    private String id(Vector<ContentValues> list, int i) {
        return list.get(i).getAsString("track_id");
    }

    @Test
    public void playsAChannelsTracksServedByTheBackendWithTheTransportActions() throws Exception {
        Vector<ContentValues> list = playlist();
        // All three tracks are queued, and playback starts at the second, b, at position 0.
        MediaPlayerService.enqueueAndLoad(app, list, list.get(1).getAsInteger("track_id"), 0);
        deliver();
        await(() -> player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
        assertEquals(3, player.getMediaItemCount());
        assertEquals(id(list, 1), player.getCurrentMediaItem().mediaId);

        send("pause");
        assertFalse(player.getPlayWhenReady());
        send("play");
        assertTrue(player.getPlayWhenReady());
        // Starting from b, next moves to c and previous comes back to b.
        send("next");
        assertEquals(id(list, 2), player.getCurrentMediaItem().mediaId);
        send("previous");
        assertEquals(id(list, 1), player.getCurrentMediaItem().mediaId);

        // seekTo is called on the Player directly rather than through an intent.
        player.seekTo(1500);
        assertEquals(1500, player.getCurrentPosition());

        send("stop");
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // stop leaves the player idle, and the service stops itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void speedActionSetsSpeedAndTellsBoundClients() throws Exception {
        app.startService(new Intent(app, MediaPlayerService.class)
                .setAction("com.obnonex.www.obnonex.speed").putExtra(PlaybackSpeedFragment.SPEED_EXTRA, 1.5f));
        deliver();
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001f);
        // A newly requested binder's speed holder already reports 1.5, which is what clients see
        // when they bind later.
        assertEquals(1.5f, ((MediaPlayerService.PlayerBinder) controller.get().onBind(new Intent()))
                .getSpeedHolder().blockingFirst(), 0.001f);
    }

    @Test
    public void clearAppendKeepsTheSeedTrackAndExtendAppends() throws Exception {
        Vector<ContentValues> list = playlist();
        int seed = list.get(0).getAsInteger("track_id");
        MediaPlayerService.enqueueAndLoad(app, list, seed, 0);
        deliver();
        await(() -> player.getPlaybackState() == Player.STATE_READY);

        // A playlist fetched for another track than the one playing is dropped.
        Vector<ContentValues> next = new Vector<>();
        next.add(list.get(0));
        next.add(served("g"));
        // The first argument names the track the list was fetched for; seed + 100 matches no
        // queued track, so the queue keeps its three items.
        MediaPlayerService.startClearAppend(app, seed + 100, next);
        deliver();
        assertEquals(3, player.getMediaItemCount());

        // With the seed's id, the queue is rebuilt from next: the seed stays first and g follows
        // it, two items in all.
        MediaPlayerService.startClearAppend(app, seed, next);
        deliver();
        assertEquals(2, player.getMediaItemCount());
        assertEquals(id(list, 0), player.getMediaItemAt(0).mediaId);
        assertEquals(id(next, 1), player.getMediaItemAt(1).mediaId);

        ArrayList<ContentValues> more = new ArrayList<>();
        more.add(served("h"));
        // extend appends the tracks from the playlist extra after the current ones, so h lands at
        // index 2.
        app.startService(new Intent(app, MediaPlayerService.class).setAction("com.obnonex.www.obnonex.extend")
                .putParcelableArrayListExtra("playlist", more));
        deliver();
        assertEquals(more.get(0).getAsString("track_id"), player.getMediaItemAt(2).mediaId);
    }

    @Test
    public void seekingIsWithheldWhileTheNotifierPlays() throws Exception {
        Vector<ContentValues> list = playlist();
        MediaPlayerService.enqueueAndLoad(app, list, list.get(0).getAsInteger("track_id"), 0);
        deliver();
        assertTrue(player.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT));
        // Setting PlayerStateHolder to PLAYING must remove skipping to the next item and seeking
        // within the current item from the available commands.
        PlayerStateHolder.getInstance().setState(PlayerStateHolder.PlaybackState.PLAYING);
        assertFalse(player.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT));
        assertFalse(player.getAvailableCommands().contains(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM));
        // PlayerStateHolder is a shared singleton, so it is reset to PAUSED to keep the PLAYING
        // state away from later tests.
        PlayerStateHolder.getInstance().setState(PlayerStateHolder.PlaybackState.PAUSED);
    }

    @Test
    public void anUnplayableItemShowsTheErrorToast() throws Exception {
        Vector<ContentValues> list = new Vector<>();
        // A file URL in the cache directory that the test never creates, so loading it fails.
        list.add(track(9, "file://" + app.getCacheDir() + "/missing.mp3"));
        MediaPlayerService.enqueueAndLoad(app, list, 9, 0);
        deliver();
        // The test waits for both the idle state and a toast, since the failure reaches each of
        // them asynchronously.
        await(() -> player.getPlaybackState() == Player.STATE_IDLE && ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepTimerPausesPlayback() throws Exception {
        Vector<ContentValues> list = playlist();
        MediaPlayerService.enqueueAndLoad(app, list, list.get(0).getAsInteger("track_id"), 0);
        deliver();
        await(() -> player.getPlayWhenReady());
        // A sleep timer value of 5 is stored in the user prefs, and the receiver is then called
        // directly rather than through an alarm.
        app.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0).edit()
                .putInt(com.obnonex.www.obnonex.SleepTimerFragment.SLEEP_TIMER_KEY, 5).apply();
        new SleepTimerTriggerReciever().onReceive(app, new Intent());
        deliver();
        // Once the receiver's intents are delivered, playback is paused and the timer key is gone
        // from the prefs.
        assertFalse(player.getPlayWhenReady());
        assertFalse(app.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0)
                .contains(com.obnonex.www.obnonex.SleepTimerFragment.SLEEP_TIMER_KEY));
    }

    /** The media library's Genres node lists the backend's categories, each with its artwork. */
    @Test
    public void theLibrarysGenresAreTheBackendsCategories() throws Exception {
        LibraryCallback library = new LibraryCallback(app);
        com.google.common.util.concurrent.ListenableFuture<?> genres =
                library.onGetChildren(null, null, "genre_parent_id", 0, 10, null);
        com.obnonex.www.obnonex.Wait.until("the genres", genres::isDone);
        // The future's value is cast to a LibraryResult holding a list of MediaItem; its first
        // item must be Stories, with artwork at /img/category-1.png on the backend's URL.
        androidx.media3.common.MediaItem stories = ((androidx.media3.session.LibraryResult<com.google.common.collect
                .ImmutableList<androidx.media3.common.MediaItem>>) genres.get()).value.get(0);
        assertEquals("Stories", String.valueOf(stories.mediaMetadata.title));
        assertEquals(BackendServer.start().store.url("/img/category-1.png"), String.valueOf(stories.mediaMetadata.artworkUri));
        library.release();
    }
}
