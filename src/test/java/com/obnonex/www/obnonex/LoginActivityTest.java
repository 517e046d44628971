/*
 * Drives LoginActivity's sign-in paths against BackendServer. Google sign-in is driven by handing
 * onActivityResult an account built from JSON. Truecaller is driven by setting a TrueProfile into
 * the screen's ProfileListViewModel live data. Back presses are checked too. An accepted sign-in
 * saves the backend's user id through UserProfile and finishes the screen. A refused one leaves
 * the saved id at 0 and the screen open. Tests log out before starting, and signOut runs after
 * each one.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obnonex.www.obnonex.freetrial.FreeTrialActivity;

import app.profile.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @After
    public void signOut() {
        new app.profile.FollowTest().signOut();
    }

    @Test
    public void googleSignInSavesTheUserAndOpensMainBeneathTheTrialOffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Logged out first, so the saved id checked later can only come from this sign-in.
        UserProfile.logout(context);
        com.obnonex.www.obnonex.util.AppPrefs.setFacebookDeepLink(context, "obnonex://watch/sea");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.google_sign_in_button).performClick();
        // Taking the sign-in intent that the click started leaves only the activities started
        // after the result.
        shadowOf(login).getNextStartedActivity();

        // The account's token is one the backend accepts; it maps to the user looked up by userFor
        // below.
        login.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zab("{\"id\":\"1\",\"tokenId\":\"google-token:ada@example.com\","
                        + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}")));
        // The screen finishing marks the sign-in as done. Only then are the saved id and the
        // started activities read.
        waitFor(login::isFinishing);
        assertEquals(server.store.userFor("google:ada@example.com", "", "").id, UserProfile.getSavedUserId(context));
        // Unpaid: the trial offer opens over MainActivity
        assertEquals(FreeTrialActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The stored deep link goes with it, for when the trial is taken.
        assertEquals("obnonex://watch/sea", main.getDataString());
    }

    @Test
    public void aRefusedGoogleSignInDismissesTheProgressDialog() throws Exception {
        BackendServer.start();
        UserProfile.logout(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.google_sign_in_button).performClick();
        // The dialog is captured right after the click, before any result arrives, so its own
        // dismissal can be watched.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The backend refuses this token.
        login.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zab("{\"id\":\"1\",\"tokenId\":\"forged\","
                        + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}")));
        Wait.until("the progress dialog dismissed", () -> !progress.isShowing());
        // The screen stays open for another attempt.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void truecallerSignInReachesTheBackendAndARefusedOneKeepsTheLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        UserProfile.logout(context);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The Truecaller verification hands its profile to the screen's model, as the SDK's callback does.
        androidx.lifecycle.MutableLiveData<Object> verified = (androidx.lifecycle.MutableLiveData<Object>)
                new androidx.lifecycle.ViewModelProvider(login).get(app.profile.ProfileListViewModel.class).getPrimary();
        com.truecaller.android.sdk.TrueProfile profile = new com.truecaller.android.sdk.TrueProfile();
        // NO_WRAP leaves the Base64 free of line breaks, so the same payload string can be
        // appended to the signature later.
        profile.payload = android.util.Base64.encodeToString(
                "{\"phoneNumber\":\"+919800000001\",\"firstName\":\"Ravi\"}".getBytes(), android.util.Base64.NO_WRAP);
        profile.signature = "forged";
        // The log size before the call marks where to start looking, so an earlier sign-in request
        // cannot satisfy the wait.
        int calls = server.log.size();
        verified.setValue(profile);
        waitFor(() -> server.log.stream().skip(calls).anyMatch("POST /sign-in/"::equals));
        // Seeing the request does not mean the refusal has been handled. The sleep and a
        // main-looper idle let the response reach the screen before the saved id is checked.
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, UserProfile.getSavedUserId(context));
        assertTrue(!login.isFinishing());

        // The backend accepts a signature made of TRUECALLER_SIGNATURE followed by the payload.
        profile.signature = standin.AccountRoutes.TRUECALLER_SIGNATURE + profile.payload;
        verified.setValue(profile);
        waitFor(login::isFinishing);
        assertEquals(server.store.userFor("truecaller:+919800000001", "", "").id, UserProfile.getSavedUserId(context));
    }

    @Test
    public void backTwiceSkipsSignIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The first press starts no activity; only the second leaves the screen.
        login.onBackPressed();
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        login.onBackPressed();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("skip_login", false));
    }
}
