/*
 * Tests UserFragment in a bare AppCompatActivity, given a user_id argument, against the
 * BackendServer's store. List position 0 is the header with the bio, the follower count and the
 * follow buttons, and tracks start at position 1. The helpers lay the RecyclerView out and read a
 * row's text, returning an empty string while a row is unbound so polls keep going. The tests
 * cover showing and refreshing a profile, following while signed out and signed in, the
 * own-profile menu, and the play queue with a notice track; each test signs out afterwards.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.FollowTest;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.track.CustomizePlaylist;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    private static RecyclerView open(long userId) {
        // On a device a change to track/ reaches the observers of track/user too; Robolectric's
        // resolver tells only those of the same or a parent URI.
        Context context = RuntimeEnvironment.getApplication();
        // The observer is built with no Handler, so onChange runs on the thread that sent the
        // notification and forwards it at once to the user-track URI.
        context.getContentResolver().registerContentObserver(ObnonexContract.Track.CONTENT_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        context.getContentResolver().notifyChange(ObnonexContract.Track.buildUserTrackUri(), null);
                    }
                });
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserFragment page = new UserFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        page.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is non-null when it returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView().findViewById(R.id.track_list);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        // The very tall layout binds every row, so findViewHolderForAdapterPosition finds the
        // tested positions; an unbound position gives null.
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserAndTheirTracksAndRefreshBringsNewOnes() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Grace", "Hopper");
        star.bio = "Admiral of code";
        // A single follower makes the header's count "1".
        server.store.follow(server.store.addUser("Fan", "X"), star.id, true);
        // The track has no channel and belongs to the user only.
        server.store.addTrack(null, "Nanoseconds", star.id);

        RecyclerView list = open(star.id);
        Wait.until("the track row", () -> text(list, 1, R.id.title).equals("Nanoseconds"));
        Wait.until("the header", () -> text(list, 0, R.id.bio).equals("Admiral of code"));
        assertEquals("1", text(list, 0, R.id.followers_count));
        Toolbar toolbar = ((AppCompatActivity) list.getContext()).findViewById(R.id.toolbar);
        assertEquals("Grace Hopper", toolbar.getTitle().toString());

        server.store.addTrack(null, "Compilers", star.id);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads mListener
        // and calls onRefresh as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The header plus two tracks makes 3 items; the newer track, "Compilers", is at position
        // 1.
        Wait.until("the new track", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Compilers", text(list, 1, R.id.title));
    }

    @Test
    public void followAsksToSignInSignedOutThenFollowsAndUnfollowsAfterTheConfirmation() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Alan", "Turing");
        Store.User me = server.store.addUser("Me", "Myself");
        // Signing out locally makes the first follow tap ask for sign-in.
        UserProfile.logout(context);

        RecyclerView list = open(star.id);
        Wait.until("the header", () -> text(list, 0, R.id.followers_count).equals("0"));
        row(list, 0).findViewById(R.id.follow).performClick();
        AppCompatActivity host = (AppCompatActivity) list.getContext();
        // The sign-in fragment added by the click is committed here, so findFragmentByTag can see
        // it.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("AUTH_TAG"));

        FollowTest.signIn(context, server, me);
        row(list, 0).findViewById(R.id.follow).performClick();
        Wait.until("the follower count", () -> text(list, 0, R.id.followers_count).equals("1"));
        assertTrue(me.followees.contains(star.id));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.following).getVisibility());

        // Unfollowing asks for confirmation first, and the positive button confirms it.
        row(list, 0).findViewById(R.id.following).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until("the unfollow", () -> text(list, 0, R.id.followers_count).equals("0"));
        assertTrue(me.followees.isEmpty());
    }

    @Test
    public void ownProfileOpensTheOptionsMenu() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User me = server.store.addUser("Me", "Myself");
        FollowTest.signIn(context, server, me);

        // A user_id of 0 opens the signed-in user's own profile, where follow is hidden and the
        // more menu is offered.
        RecyclerView list = open(0);
        Wait.until("the header", () -> text(list, 0, R.id.followers_count).equals("0"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.follow).getVisibility());
        row(list, 0).findViewById(R.id.more).performClick();
        // The menu item is invoked by id, and the activity it starts is recorded on the
        // application's shadow.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.edit_profile, 0);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void playQueuesTheTracksWithANoticeAfterFiveMinutes() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Grace", "Hopper");
        for (String title : new String[]{"One", "Two", "Three"}) {
            // Each track lasts 200000 ms (200 s), so the running total passes 5 minutes (300 s)
            // after the second queued track.
            server.store.addTrack(null, title, star.id).put("duration", 200000);
        }
        // A cached notice track (flag bit 18), the queue's break after more than 5 minutes of play.
        ContentValues notice = new ContentValues();
        notice.put("track_id", 9001);
        notice.put("title", "Notice");
        notice.put("upload_ts", 0);
        notice.put("url", "https://static.example/notice.mp3");
        notice.put("flags", 262144);
        notice.put("user_id", 7);
        notice.put("object_metadata", new JSONObject().put("duration", 5000).toString());
        notice.put("type", 3);
        notice.put("time_created", System.currentTimeMillis());
        context.getContentResolver().insert(ObnonexContract.Track.CONTENT_URI, notice);
        // A user row for user 7 goes with the notice track's user_id.
        ContentValues desk = new ContentValues();
        desk.put("user_id", 7);
        desk.put("first_name", "Notice");
        desk.put("time_created", System.currentTimeMillis());
        context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI, desk);
        // The queue builder is a process-wide singleton; an earlier test's one watches that test's looper.
        ReflectionHelpers.setStaticField(CustomizePlaylist.class, "mInstance", null);
        Wait.until("the notice list", () -> ReflectionHelpers.getField(
                CustomizePlaylist.getInstance(context), "mNoticeTrackList") != null);

        RecyclerView list = open(star.id);
        // Four items means the header plus three tracks; requiring row 3 makes sure the last row
        // is bound.
        Wait.until("the tracks", () -> list.getAdapter().getItemCount() == 4 && row(list, 3) != null);
        // Row 1 is the newest track, "Three", so the queue starts there.
        row(list, 1).findViewById(R.id.play_image_view).performClick();

        // Play does not start audio directly; it starts the service with the load action, and the
        // queue it wrote is read back in _id order.
        Intent load = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.obnonex.www.obnonex.load", load.getAction());
        StringBuilder queue = new StringBuilder();
        try (Cursor c = context.getContentResolver().query(ObnonexContract.Playlist.CONTENT_URI,
                new String[]{"title"}, null, null, "_id")) {
            while (c.moveToNext()) queue.append(c.getString(0)).append(' ');
        }
        // Worked order: Three (200 s), then Two (400 s in total, over 300 s), then the notice
        // break, then One.
        assertEquals("Three Two Notice One ", queue.toString());
    }
}
