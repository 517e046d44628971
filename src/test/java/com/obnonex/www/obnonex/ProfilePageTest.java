/*
 * Robolectric tests of a user's profile. They seed users, follows, subscriptions or tracks into
 * the store of the server from BackendServer.start(), then either open UserActivity or call
 * UserTracksApi directly, and use waitFor or await until the backend's answer arrives. Tests that
 * open the page first bind MediaPlayerService through MediaPlayerServiceTest.bound, and destroy
 * the page and then the service at the end. The last test hooks Volley's request events so that a
 * late onZeroItemsLoaded call reaches the main thread just as the first page's save is released.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.session.MediaLibraryService;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;
import com.obnonex.www.obnonex.util.LoadState;
import com.obnonex.www.obnonex.util.NetworkClient;
import com.android.volley.RequestQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import app.track.TrackHistoryRepository;
import app.track.UserTracksApi;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {
    /** The header and its counts: followers and subscribed channels. */
    @Test
    public void aUsersProfileShowsTheirHeaderFromTheBackend() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Grace", "Hopper");
        star.bio = "Admiral of code";
        // Two fans follow star, and star subscribes to channels c1 and c2, so both header counts
        // should read 2.
        for (int i = 0; i < 2; i++) server.store.follow(server.store.addUser("Fan" + i, "X"), star.id, true);
        server.store.subscribe(star.id, "c1", true);
        server.store.subscribe(star.id, "c2", true);
        // The page's player connection reaches the app's own player service, as bindService does on a device.
        Application app = RuntimeEnvironment.getApplication();
        // Bound before the activity is set up, so that the page's player connection has a service
        // to reach.
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));

        ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra("user_id", star.id)).setup();
        UserActivity activity = page.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The bio row can exist before the user's data arrives, so this waits for non-empty text
        // rather than for the view alone.
        waitFor(() -> bio(list) != null && bio(list).getText().length() > 0);
        assertEquals("Admiral of code", bio(list).getText().toString());
        assertEquals(View.VISIBLE, bio(list).getVisibility());
        // The first and last name, joined by a space, become the artwork's content description.
        assertEquals("Grace Hopper", list.findViewById(R.id.featured_artwork_image).getContentDescription());
        // Both counts are 2 here, so these two checks hold whichever count each view shows.
        assertEquals("2", ((TextView) list.findViewById(R.id.friend_text)).getText().toString());
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_level)).getText().toString());
        // The player session is one per process: later tests make their own
        page.destroy();
        // Destroyed after the page that is connected to it.
        service.destroy();
    }

    /** The profile's track pages: newest first, and a later page (before the last one's time) repeats none. */
    @Test
    public void aUsersTracksArePagedByUploadTime() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Ida", "Page");
        // The first track's upload time is kept so that the second request can ask for tracks
        // before it; as the oldest track, it has nothing before it.
        int oldest = server.store.addTrack(null, "First take", star.id).getInt("upload_ts");
        server.store.addTrack(null, "Second take", star.id);
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> page = new AtomicReference<>();
        // page::set stores the answer in the reference, and await reads it from there.
        UserTracksApi.fetchUserTracks(app, new JSONObject().put("user_id", star.id), page::set, null);
        JSONArray tracks = ((JSONObject) await(page)).getJSONArray("tracks");
        assertEquals(2, tracks.length());
        // Newest first: the track added second comes back at index 0.
        assertEquals("Second take", tracks.getJSONObject(0).getString("title"));
        // Cleared so that the next await gets the second answer, not the first one again.
        page.set(null);
        UserTracksApi.fetchUserTracks(app, new JSONObject().put("user_id", star.id).put("last_timestamp", oldest),
                page::set, null);
        // Paging from the oldest track's time returns 0 tracks, so a later page repeats none of
        // the first.
        assertEquals(0, ((JSONObject) await(page)).getJSONArray("tracks").length());
    }

    /** Signed in, another user's profile: ⋮, Block, Block blocks them at the backend and says so. */
    @Test
    public void blockingAUserFromTheirProfileMenu() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User me = server.store.addUser("Ada", "Lovelace");
        Store.User other = server.store.addUser("Alan", "Turing");
        Application context = RuntimeEnvironment.getApplication();
        // Signs in with a cookie; the default CookieHandler's store is emptied at the end of the
        // test.
        app.profile.FollowTest.signIn(context, server, me);
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class,
                new Intent(context, UserActivity.class).putExtra("user_id", other.id)).setup();
        // The overflow entry is an action view, so the click goes to that view rather than through
        // menu item selection.
        org.robolectric.Shadows.shadowOf(page.get()).getOptionsMenu().findItem(R.id.action_foreign_profile_overflow)
                .getActionView().performClick();
        // Runs the pending main-thread work so that the options sheet's fragment is added before
        // it is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The sheet is added under the tag "UserActivity".
        ProfileOptionsSheet sheet = (ProfileOptionsSheet) page.get().getSupportFragmentManager().findFragmentByTag("UserActivity");
        sheet.getView().findViewById(R.id.tv_block_user).performClick();
        // Idles again so that the block confirmation dialog is shown before the dialogs are
        // searched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The block dialog by its button: the page's own "Upload complete" dialog can show after it.
        org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof androidx.appcompat.app.AlertDialog)
                .map(d -> ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
                .filter(b -> b != null && context.getString(R.string.block).contentEquals(b.getText()))
                .findFirst().get().performClick();
        // The toast comes only after the backend answers, so this polls the latest toast text.
        waitFor(() -> context.getString(R.string.user_blocked).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The store's blocked set for me now holds the other user's id.
        assertEquals(true, me.blocked.contains(other.id));
        page.destroy();
        service.destroy();
        ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
    }

    /**
     * Paging's empty-list call from a load that ran while the first page was being saved reaches
     * the main thread after the save: the profile still asks for its tracks once.
     */
    @Test
    public void aLateEmptyListCallDoesNotAskTheTracksAgain() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Otto", "Once");
        server.store.addTrack(null, "One take", star.id);
        server.store.addTrack(null, "Two takes", star.id);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        // Opened from a Home row: the user is stored, so the tracks show once saved.
        com.obnonex.www.obnonex.db.ObnonexDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO user (user_id, first_name, time_created) VALUES (?, ?, 0)", new Object[]{star.id, star.firstName});
        // Built but not yet set up, so the request listener can be attached before the first
        // tracks request goes out.
        ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra("user_id", star.id));
        // The first page's save waits until its answer is in; the empty-list call comes meanwhile.
        RequestQueue requests = ReflectionHelpers.getField(NetworkClient.getInstance(app), "requestQueue");
        // Counts how often this user's first page is queued; the test expects exactly 1.
        AtomicInteger asked = new AtomicInteger();
        // Holds a task on the save executor until the first page's request has finished.
        CountDownLatch hold = new CountDownLatch(1);
        RequestQueue.RequestEventListener late = (request, event) -> {
            // This user's first page only: a later page (after the last time) may follow it.
            if (!request.getUrl().contains("user-tracks") || !("{\"user_id\":" + star.id + "}")
                    .equals(new String(((com.android.volley.toolbox.JsonRequest<?>) request).getBody()))) return;
            // Looked up inside the listener, which only runs once setup has started the fragment's
            // requests.
            UserProfileFragment profile = (UserProfileFragment) page.get().getSupportFragmentManager()
                    .findFragmentById(R.id.user_profile_container);
            TrackHistoryRepository tracks = ReflectionHelpers.getField(
                    ReflectionHelpers.getField(profile.viewModel, "repository"), "dataSource");
            ExecutorService saves = ReflectionHelpers.getField(tracks, "executor");
            // On the first queuing only, a task that waits on hold is put on the save executor, so
            // the save does not run until the answer is in.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && asked.getAndIncrement() == 0) {
                saves.execute(() -> { try { hold.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } });
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && hold.getCount() > 0) {
                // The empty-list call is posted to the main looper before hold is released, so it
                // is queued there while the save proceeds.
                new Handler(Looper.getMainLooper()).post(tracks::onZeroItemsLoaded);
                hold.countDown();
                // Blocks until an empty task on the save executor has run; any failure or
                // interrupt fails the test as an AssertionError.
                try { saves.submit(() -> { }).get(); } catch (Exception e) { throw new AssertionError(e); }
            }
        };
        // Added before setup so that the first tracks request is seen.
        requests.addRequestEventListener(late);
        try {
            page.setup();
            UserProfileFragment profile = (UserProfileFragment) page.get().getSupportFragmentManager()
                    .findFragmentById(R.id.user_profile_container);
            // The two tracks in the store give at least 2 items once loading succeeds.
            waitFor(() -> profile.viewModel.getNetworkState().getValue() == LoadState.SUCCESS
                    && profile.viewModel.getPagedList().getValue().size() >= 2);
            // One first-page request only, so the late empty-list call did not ask for the tracks
            // again.
            assertEquals(1, asked.get());
        } finally {
            // Removed in finally so that the listener cannot act on later requests sent to the
            // same queue.
            requests.removeRequestEventListener(late);
            page.destroy();
            service.destroy();
        }
    }

    /**
     * Measures and lays out the list at 1080 by 4000 px so that it binds rows before the lookup;
     * the result is null while no bio row is bound.
     */
    private static TextView bio(RecyclerView list) {
        // Zero measure specs are UNSPECIFIED, so the list measures without size limits.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewById(R.id.textViewBio);
    }
}
