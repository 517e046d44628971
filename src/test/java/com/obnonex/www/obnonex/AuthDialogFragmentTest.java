/*
 * Checks the sign-in dialog's Facebook and Google paths against the test backend. A helper shows
 * the dialog on a host activity with a title, a track id and, optionally, a target fragment under
 * request code 42; on success the dialog hands its arguments back to that target, saves the
 * signed-in user and dismisses itself. The Google test drives the dialog's onActivityResult
 * directly with accounts built from JSON: a token the backend refuses leaves the user signed out
 * and the dialog showing, an accepted one signs in, closes the dialog and shows the success toast.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.settle;
import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.profile.UserProfile;
import base.BaseActivity;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogFragmentTest {
    @After
    public void signOut() {
        new app.profile.FollowTest().signOut();
    }

    /** The screen that asked for a sign-in: records the result handed back. */
    public static class Asker extends Fragment {
        /**
         * Stays null until a matching OK result arrives, so the test can poll it.
         */
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 42 is the request code show() registers the target under; any other code or a
            // cancelled result is ignored.
            if (requestCode == 42 && resultCode == Activity.RESULT_OK) result = data;
        }
    }

    private static AuthDialogFragment show(BaseActivity host, Fragment target) {
        AuthDialogFragment dialog = new AuthDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", "Sign in to like");
        args.putInt("track_id", 7);
        dialog.setArguments(args);
        // A null target means no fragment will receive the result.
        if (target != null) dialog.setTargetFragment(target, 42);
        dialog.show(host.getSupportFragmentManager(), "AUTH_TAG");
        // Running the pending transaction makes the dialog's view exist as soon as show() returns.
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void facebookSignInHandsTheAskerItsArgumentsAndSavesTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Starts signed out so the saved user id afterwards can only come from this sign-in.
        UserProfile.logout(context);
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        Asker asker = new Asker();
        // commitNow adds the fragment at once, so it is attached before it becomes the dialog's
        // target.
        host.getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();

        AuthDialogFragment dialog = show(host, asker);
        // The backend is expected to know this account as the user facebook:ada, which the later
        // assertion looks up.
        LoginManager.account = "ada";
        dialog.getView().findViewById(R.id.fb_login).performClick();
        waitFor(() -> asker.result != null);

        assertNotNull(asker.result);
        // The track id set in show() comes back in the result, showing the dialog passes its
        // arguments through.
        assertEquals(7, asker.result.getIntExtra("track_id", 0));
        assertEquals(server.store.userFor("facebook:ada", "", "").id, (long) UserProfile.getSavedUserId(context));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void googleSignInThroughTheRealClientSignsInAndARefusedTokenKeepsTheDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        UserProfile.logout(context);
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        AuthDialogFragment dialog = show(host, null);

        dialog.getView().findViewById(R.id.google_login).performClick();
        // The Google button must start the sign-in activity; its answer is then supplied below by
        // hand under request code 10.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);

        dialog.onActivityResult(10, Activity.RESULT_OK, account("forged"));
        // Waiting for the sign-in request in the server log, then settling, lets the refusal's
        // callbacks finish before the test checks that nothing was signed in.
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("POST /sign-in")));
        settle();
        assertFalse(UserProfile.isLoggedIn(context));
        assertTrue(dialog.isAdded());

        // The accepted token carries the e-mail address the backend then knows the user by, as
        // google: followed by that address.
        dialog.onActivityResult(10, Activity.RESULT_OK, account("google-token:grace.hopper@example.com"));
        waitFor(() -> UserProfile.isLoggedIn(context) && !dialog.isAdded());
        assertEquals(server.store.userFor("google:grace.hopper@example.com", "", "").id,
                (long) UserProfile.getSavedUserId(context));
        assertEquals(context.getString(R.string.login_success_message), ShadowToast.getTextOfLatestToast());
    }

    /** The Google sign-in screen's answer, as the real client reads it. */
    private static Intent account(String idToken) throws Exception {
        // The account is parsed from JSON the way the client reads its result extra; only tokenId
        // differs between the two calls.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(
                "{\"id\":\"1\",\"tokenId\":\"" + idToken + "\",\"expirationTime\":\"4102444800\","
                        + "\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}"));
    }
}
