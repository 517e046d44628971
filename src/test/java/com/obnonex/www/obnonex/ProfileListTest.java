/*
 * Tests the follower and followee lists against a local backend. Each test opens a host activity
 * with a user id extra and waits, using the network test helpers, for the list to reach an
 * expected state. It then checks names, navigation, an empty result or the follow button. The
 * follow test taps the same row's button twice: signed out it must add the sign-in dialog
 * fragment, and after signing in it must add the fan to the signed-in user's followees in the
 * server store.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.settle;
import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.FollowTest;
import app.profile.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {
    /**
     * Builds and sets up the host activity with a single long extra under the given key, then
     * returns its user list.
     */
    private static RecyclerView open(Class<? extends ProfileListHostActivity> host, String key, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host).putExtra(key, id);
        ActivityController<? extends ProfileListHostActivity> controller = Robolectric.buildActivity(host, intent).setup();
        return controller.get().findViewById(R.id.user_list);
    }

    /**
     * Lays the list out 20000 px tall so rows get view holders for
     * `findViewHolderForAdapterPosition`. It returns the adapter's item count, not the number of
     * laid-out views.
     */
    private static int rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void followersPageInAndARowOpensTheUser() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User star = server.store.addUser("Grace", "Hopper");
        // Three fans, Fan0 to Fan2, follow the star in that order.
        for (int i = 0; i < 3; i++) server.store.follow(server.store.addUser("Fan" + i, "X"), star.id, true);

        RecyclerView list = open(FollowerProfileListActivity.class, FollowerProfileListActivity.USER_ID, star.id);
        waitFor(() -> rows(list) == 3);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_name);
        // Row 0 is expected to be Fan2, the last fan to follow.
        assertEquals("Fan2 X", name.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEmptyListShowsNoRows() throws Exception {
        BackendServer server = BackendServer.start();
        Store.User lonely = server.store.addUser("Lone", "Wolf");
        RecyclerView list = open(FolloweeProfileListActivity.class, FolloweeProfileListActivity.EXTRA_USER_ID, lonely.id);
        // An empty list never changes the row count, so the test waits for the followee request in
        // the server log instead. `settle()` then lets the response be handled before counting
        // zero.
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("GET /followee/profiles")));
        settle();
        assertEquals(0, rows(list));
    }

    @Test
    public void followFromTheListSignedInFollowsAndSignedOutAsksToSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        Store.User liked = server.store.addUser("Alan", "Turing");
        Store.User fan = server.store.addUser("Ada", "Lovelace");
        server.store.follow(fan, liked.id, true);
        Store.User me = server.store.addUser("Me", "Myself");

        UserProfile.logout(context);
        RecyclerView list = open(FollowerProfileListActivity.class, FollowerProfileListActivity.USER_ID, liked.id);
        // The list's first row may be its loading row until the page has come in.
        waitFor(() -> rows(list) == 1 && followButton(list) != null);
        followButton(list).performClick();
        FollowerProfileListActivity host = (FollowerProfileListActivity) list.getContext();
        // Running pending transactions adds the dialog fragment before it is looked up by tag.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("AUTH_TAG"));

        FollowTest.signIn(context, server, me);
        followButton(list).performClick();
        // The follow reaches the server asynchronously, so the test polls the store until "me"
        // follows the fan.
        waitFor(() -> me.followees.contains(fan.id));
    }

    /**
     * Returns null while no row is bound at position 0.
     */
    private static View followButton(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(R.id.profile_follow_button);
    }
}
