/*
 * Drives the profile list fragments in a Robolectric host activity against a BackendServer whose
 * store each test seeds first. The subscribe and reaction tests make a real app request while
 * signed in through FollowTest, so the server records it, then sign out before the list loads.
 * open hosts the fragment with the id in its arguments. waitFor polls until rows and row see the
 * bound RecyclerView, and clicks then run through to new activities, the sign-in dialog or the
 * server's follow state.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.FollowTest;
import app.profile.UserProfile;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.BackendServer;
import standin.Store;

/** The second copy of the list screens (UserProfileListFragment and its two lists), in their hosts. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileListTest {
    /**
     * The same Bundle becomes the intent extras and the fragment's arguments, and commitNow swaps
     * the fragment into profile_list_container before returning, so its RecyclerView can be found
     * through the activity.
     */
    private static RecyclerView open(Class<? extends ProfileListHostActivity> host, Bundle extras, Fragment list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host).putExtras(extras);
        ProfileListHostActivity activity = Robolectric.buildActivity(host, intent).setup().get();
        list.setArguments(extras);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.profile_list_container, list).commitNow();
        return activity.findViewById(R.id.user_profile_list);
    }

    private static int rows(RecyclerView list) {
        // Measuring and laying out at a fixed 1080 by 20000 makes the RecyclerView bind view
        // holders, which row needs in order to find anything.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int view) {
        // Only adapter position 0 is checked, and null comes back until it is bound, so the waits
        // pair a row count with a non-null row.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(view);
    }

    /** The list holds who subscribed, as the app's subscribe request stored it, newest first. */
    @Test
    public void subscribersAreListedAndARowOpensTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        server.store.addChannel("chan-ul", "Uls", "", 1, 1, 7);
        // A second subscriber, stored before fan's subscription, so the list ends with two rows.
        server.store.subscribe(server.store.addUser("Other", "Fan").id, "chan-ul", true);
        Store.User fan = server.store.addUser("Sub", "Scriber");
        FollowTest.signIn(context, server, fan);
        AtomicReference<Object> subscribed = new AtomicReference<>();
        app.channels.ChannelSubscriptions.sendSubscriptionRequest(context, List.of("chan-ul"), 1, subscribed::set, null);
        await(subscribed);
        // The list is loaded after signing out.
        new FollowTest().signOut();
        Bundle extras = new Bundle();
        extras.putString(SubscriberProfileListActivity.ARG_ID, "chan-ul");

        RecyclerView list = open(ReactionProfileListActivity.class, extras, new SubscriberProfileListFragment());
        // The two rows are Other Fan and Sub Scriber, and newest first puts Sub Scriber at
        // position 0.
        waitFor(() -> rows(list) == 2 && row(list, R.id.name) != null);
        assertEquals("Sub Scriber", ((TextView) row(list, R.id.name)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A row click starts an activity carrying the user's id under user_id.
        assertEquals(fan.id, next.getLongExtra("user_id", 0));
    }

    @Test
    public void reactionsAreListedAndFollowAsksSignInThenFollowsAndUnfollows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        Store.User liker = server.store.addUser("Re", "Actor");
        int track = server.store.addTrack("c1", "Liked", 7).getInt("id");
        FollowTest.signIn(context, server, liker);
        AtomicReference<Object> liked = new AtomicReference<>();
        app.track.ReactionApi.sendReaction(context, track, 1, liked::set, null);
        await(liked);
        new FollowTest().signOut();
        Store.User me = server.store.addUser("Me", "Too");
        // me exists on the server but is not signed in, so the first follow click meets a
        // signed-out user.
        UserProfile.logout(context);
        Bundle extras = new Bundle();
        extras.putLong(ReactionProfileListActivity.ID_KEY, track);

        RecyclerView list = open(ReactionProfileListActivity.class, extras, new ReactionProfileListFragment());
        waitFor(() -> rows(list) == 1 && row(list, R.id.follow) != null);
        assertEquals("Re Actor", ((TextView) row(list, R.id.name)).getText().toString());
        row(list, R.id.follow).performClick();
        ProfileListHostActivity host = (ProfileListHostActivity) list.getContext();
        // Runs the pending transaction of the sign-in dialog so that the lookup by AUTH_TAG can
        // see it.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("AUTH_TAG"));

        FollowTest.signIn(context, server, me);
        row(list, R.id.follow).performClick();
        // Once signed in as me, the follow click is done when the server's me.followees holds
        // liker.id and the row shows following.
        waitFor(() -> me.followees.contains(liker.id) && row(list, R.id.following).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, R.id.follow).getVisibility());
        // A click on following unfollows, and the wait ends when the server drops liker.id.
        row(list, R.id.following).performClick();
        waitFor(() -> !me.followees.contains(liker.id));
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoads() throws Exception {
        BackendServer server = BackendServer.start();
        server.store.subscribe(server.store.addUser("Late", "Comer").id, "chan-down", true);
        Bundle extras = new Bundle();
        extras.putString(SubscriberProfileListActivity.ARG_ID, "chan-down");
        System.setProperty(BackendServer.API_PROPERTY, "http://127.0.0.1:9");

        RecyclerView list = open(ReactionProfileListActivity.class, extras, new SubscriberProfileListFragment());
        // After a failed load the adapter holds one row, which shows retry with its progress bar
        // hidden.
        waitFor(() -> rows(list) == 1 && row(list, R.id.retry_button) != null
                && row(list, R.id.retry_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, R.id.progress_bar).getVisibility());
        // The backend is started again before retry, and the reload is expected to show the
        // subscriber stored above.
        BackendServer.start();
        row(list, R.id.retry_button).performClick();
        waitFor(() -> row(list, R.id.name) != null && rows(list) == 1);
        assertEquals("Late Comer", ((TextView) row(list, R.id.name)).getText().toString());
    }
}
