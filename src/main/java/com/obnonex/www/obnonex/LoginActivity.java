/*
 * Sign-in screen for Google, Facebook and TrueProfile login; each provider's credential becomes a
 * JSON params object passed to SignInHelper.signIn. A successful server sign-in reaches
 * openMainScreen, which picks a stored deferred deep link and builds the MainActivity intent. For
 * non-subscribers it puts the free-trial screen on top; it then records the user id and finishes.
 * A shared progress dialog covers running sign-ins. While resumed, the activity watches the
 * deep-link preferences and copies a deeplink value into the Google slot that openMainScreen
 * reads.
 */
package com.obnonex.www.obnonex;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.profile.ProfileListViewModel;
import app.profile.SignInHelper;
import app.profile.UserProfile;
import app.analytics.AppEventLogger;
import app.channels.ChannelFetcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.ViewModelProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.DeepLinkPrefs;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.ShelfLayoutController;
import com.obnonex.www.obnonex.util.UserTracking;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

public class LoginActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by the first back press so the second press skips to MainActivity; nothing resets it, so
     * every later back press leaves the screen.
     */
    boolean backPressedOnce = false;
    /**
     * Receives the Facebook results that onActivityResult forwards for every request code other
     * than 10.
     */
    CallbackManager facebookCallbackManager;
    GoogleSignInClient googleSignInClient;
    /**
     * Transparent dialog holding a ProgressBar; it is created in onCreate, so it exists before any
     * sign-in flow calls show or dismiss.
     */
    private AlertDialog progressDialog;

    /**
     * Reached from the snackbar action in onBackPressed; it starts the same intent as a second
     * back press but closes with finish() rather than the default back handling.
     */
    private void skipLogin(View v) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("skip_login", true);
        startActivity(mainIntent);
        finish();
    }

    private void startFacebookLogin(View v) {
        // Only the email read permission is requested; handleLoginResult drops the login if the
        // user declines it.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ChannelFetcher.loadChannels(this);

        new ShelfLayoutController(this);

        facebookCallbackManager = CallbackManager.Factory.create();
        // The callback is raw-typed, so onSuccess receives an Object and casts it to LoginResult
        // before handling it.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback() {
            private void handleLoginResult(LoginResult result) {
                AccessToken token = result.getAccessToken();
                Set<String> declinedPermissions = token.getDeclinedPermissions();
                // A declined email permission logs the Facebook session out, records
                // permission_denied and returns before any server call.
                for (String permission: declinedPermissions) {
                    if (permission.equals("email")) {
                        Toast.makeText(LoginActivity.this, R.string.facebook_sign_in_no_email,
                                Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance().logOut();
                        logLoginResult("fb-sign-in", "permission_denied", null);
                        return;
                    }
                }

                JSONObject params = new JSONObject();
                // A JSONException is only logged, and the flow carries on with whatever params
                // already holds.
                try {
                    params.put("fb_access_token", token.getToken());
                } catch (JSONException ex) {
                    Log.e(LoginActivity.class.getName(), ex.toString());
                }
                logLoginResult("fb-sign-in", "success", null);

                SignInHelper.signIn(LoginActivity.this, params, new SignInHelper.SignInCallback() {
                    @Override
                    public void onFailure() {
                        // On server failure the Facebook session is logged out and the progress
                        // dialog is hidden.
                        LoginManager.getInstance().logOut();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        openMainScreen(response);
                    }
                });

                // Shown only after signIn has been called, whereas launchGoogleSignIn shows it
                // before the Google intent starts.
                progressDialog.show();
            }

            @Override
            public void onCancel() {
                logLoginResult("fb-sign-in", "cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                logLoginResult("fb-sign-in", "fail", error.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                handleLoginResult((LoginResult) result);
            }
        });
        // requestIdToken with the server client id makes the account carry an ID token, which
        // handleGoogleSignInResult sends as google_access_token.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestIdToken(getResources().getString(R
                        .string.server_client_id))
                .build();
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);

        TextView t = (TextView) findViewById(R.id.link);
        t.setMovementMethod(LinkMovementMethod.getInstance());

        progressDialog = new AlertDialog.Builder(this)
                .setView(new ProgressBar(this))
                .create();
        // Color 0 is fully transparent, so only the spinner shows.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logButtonClick("google-sign-in");
                launchGoogleSignIn();
            }
        });
        // No click is logged here; the fb-sign-in click is logged in onActivityResult once the
        // Facebook result comes back.
        findViewById(R.id.facebookButton).setOnClickListener(this::startFacebookLogin);

        ProfileListViewModel model = new ViewModelProvider(this)
                .get(ProfileListViewModel.class);
        // The ViewModel's primary and secondary LiveData deliver untyped values, cast here to
        // TrueProfile and TrueError; observing with this ties delivery to the activity lifecycle.
        model.getPrimary().observe(this, o -> {
            TrueProfile trueProfile = (TrueProfile) o;
            loginWithTrueProfile(trueProfile);
        });

        model.getSecondary().observe(this, o -> {
            TrueError trueError = (TrueError) o;
            showTrueError(trueError);
        });

        // Prefetches the video whose URL comes from the remote config key
        // trial_explainer_video_url.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String videoUrl = mFirebaseRemoteConfig.getString("trial_explainer_video_url");
        AppUtils.cacheVideoInBackground(this, videoUrl);
    }

    private void loginWithTrueProfile(TrueProfile trueProfile) {
        JSONObject params = new JSONObject();
        try {
            params.put("trueprofile_payload", trueProfile.payload);
            params.put("trueprofile_signature", trueProfile.signature);
            params.put("trueprofile_signature_algorithm", trueProfile.signatureAlgorithm);
        } catch (JSONException ex) {
            Log.e(LoginActivity.class.getName(), ex.toString());
        }
        logLoginResult("truecaller_sign_in", "success", null);

        // This path uses LoginCallback, whose onFailure does nothing, and never shows the progress
        // dialog.
        SignInHelper.signIn(this, params, new LoginCallback(this));
    }

    /**
     * trueError is not read; every error gets the same toast.
     */
    private void showTrueError(TrueError trueError) {
        Toast.makeText(this, getString(R.string.trcaller_api_failed),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Each click goes to two logs: the app event logger, with the button and this activity's
     * simple class name, and the analytics click log, with screen_name login_screen.
     */
    private void logButtonClick(String button) {
        Map<String, Object> params = new HashMap<>();
        params.put("button", button);
        params.put("activity", this.getClass().getSimpleName());
        AppEventLogger.sendAppEvent(this, 2,
                2, params);
        Bundle logParams = new Bundle();
        logParams.putString("screen_name", "login_screen");
        AnalyticsEvents.logClickWithParams(this, button, logParams);
    }

    private void launchGoogleSignIn() {
        // Shown before launching so it covers the Google round trip; failure paths in
        // handleGoogleSignInResult dismiss it, and openMainScreen dismisses it on success.
        progressDialog.show();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 10 routes the result to handleGoogleSignInResult through onActivityResult.
        startActivityForResult(signInIntent, 10);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in task failed; the catch below logs it and
            // dismisses the progress dialog.
            GoogleSignInAccount account =
                    completedTask.getResult(ApiException.class);

            JSONObject params = new JSONObject();
            try {
                params.put("google_access_token", account.getIdToken());
                // Email and given name are tracked before the server sign-in, so they are recorded
                // even if that sign-in later fails.
                UserTracking.trackEmail(account.getEmail());
                UserTracking.trackFirstName(account.getGivenName());
            } catch (JSONException ex) {
                Log.e(LoginActivity.class.getName(), ex.toString());
            }
            logLoginResult("google-sign-in", "success", null);

            SignInHelper.signIn(LoginActivity.this, params, new SignInHelper.SignInCallback() {
                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    openMainScreen(response);
                }
            });
        } catch (ApiException e) {
            logLoginResult("google-sign-in", "fail", e.getMessage());
            progressDialog.dismiss();
            Log.w(LoginActivity.class.getName(), "Failed Google Sign-in");
        }
    }

    /**
     * Stored deep links are checked in a fixed order: the Facebook link whenever present, then the
     * Google and Firebase links only when remote config ads_deeplink_enabled is true. Only the
     * chosen link is cleared, and the others stay stored. Example: no Facebook link, Google and
     * Firebase links set and the flag false gives a plain MainActivity intent.
     */
    public void openMainScreen(JSONObject response) {
        Intent i;
        String facebookDeepLink = AppPrefs.getFacebookDeepLink(this);
        String googleDeepLink = AppPrefs.getGoogleDeepLink(this);
        String firebaseDeepLink = AppPrefs.getFirebaseDeepLink(this);
        if (facebookDeepLink != null) {
            i = new Intent(this, MainActivity.class);
            i.setData(Uri.parse(facebookDeepLink));
            AppPrefs.clearFacebookDeepLink(this);
            Map<String, Object> params = new HashMap<>();
            params.put("network", "facebook");
            params.put("api", "deferred_deep_link");
            params.put("deeplink", facebookDeepLink);
            AppEventLogger.sendAppEvent(this, 6, 5, params);
        } else if (googleDeepLink != null && FirebaseRemoteConfig.getInstance().getBoolean("ads_deeplink_enabled")) {
            i = new Intent(this, MainActivity.class);
            i.setData(Uri.parse(googleDeepLink));
            AppPrefs.clearGoogleDeepLink(this);
            Map<String, Object> params = new HashMap<>();
            params.put("network", "google");
            params.put("api", "deferred_deep_link");
            params.put("deeplink", googleDeepLink);
            AppEventLogger.sendAppEvent(this, 6, 5, params);
        } else if (firebaseDeepLink != null && FirebaseRemoteConfig.getInstance().getBoolean("ads_deeplink_enabled")) {
            i = new Intent(this, MainActivity.class);
            i.setData(Uri.parse(firebaseDeepLink));
            AppPrefs.clearFirebaseDeepLink(this);
            Map<String, Object> params = new HashMap<>();
            params.put("network", "firebase");
            params.put("api", "deferred_deep_link");
            params.put("deeplink", firebaseDeepLink);
            AppEventLogger.sendAppEvent(this, 6, 5, params);
        } else {
            i = new Intent(this, MainActivity.class);
        }
        // NEW_TASK with CLEAR_TASK removes the login screen and anything beneath it when i is
        // started directly.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Adjust.trackEvent(new AdjustEvent("paup1x"));
        // Parse incoming url
        if (response.has("deeplink")) {
            try {
                // A deeplink in the server response replaces any stored link chosen above; a parse
                // exception is only logged, and i keeps its earlier data.
                Uri data = Uri.parse(response.optString("deeplink"));
                i.setData(data);
            } catch (Exception ex) {
                Log.d(LoginActivity.class.getSimpleName(), ex.toString());
            }
        }

        // Non-subscribers get MainActivity (intent i, with its deep link) beneath the free-trial
        // screen, so backing out of the trial lands on main. Subscribers get intent i alone.
        if (!UserProfile.isSubscribed(this)) {
            Intent trialIntent = IntentUtils.createFreeTrialIntent(this,
                    null);
            // addNextIntentWithParentStack also puts any parents declared for MainActivity ahead
            // of i in the stack.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(i)
                    .addNextIntent(trialIntent)
                    .startActivities();
        }

        else
            startActivity(i);

        // Reached on both branches, so it hides the dialog shown by the Google and Facebook flows.
        progressDialog.dismiss();
        // The same saved user id string goes to analytics and, when UserTracking reports a US
        // user, to the OneSignal login.
        FirebaseAnalytics.getInstance(this).setUserId( String.valueOf(UserProfile
                .getSavedUserId(this)));
        if (UserTracking.isUsUser())
            com.onesignal.OneSignal.login(String.valueOf(UserProfile.getSavedUserId(this)));
        finish();
    }

    /**
     * error is added to the event only when it is non-null, as in the fail results.
     */
    public void logLoginResult(String api, String result, String error) {
        Map<String, Object> params = new HashMap<>();
        params.put("api", api);
        params.put("result", result);
        if (error != null) {
            params.put("error", error);
        }
        AppEventLogger.sendAppEvent(this, 5, 4, params);
        if (result == "success") {
            Bundle loginParams = new Bundle();
            loginParams.putString("api", api);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("login", loginParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than 10 is treated as a Facebook result, and the fb-sign-in click
        // is logged after forwarding it.
        if (requestCode == 10) {
            Task<GoogleSignInAccount> task =
                    com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            logButtonClick("fb-sign-in");
        }
    }

    @Override
    public void onBackPressed() {
        // Second press: open MainActivity with skip_login, then let the default back handling
        // close this screen.
        if (backPressedOnce) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("skip_login", true);
            startActivity(i);
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        // The snackbar's OK action skips login at once, the same as a second press.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator),
                R.string.tap_to_exit,
                Snackbar.LENGTH_SHORT)
                .setAction(R.string.ok_button, this::skipLogin)
                .setActionTextColor(androidx.core.content.ContextCompat.getColor(this,
                        R.color.button_text));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this,R.color.colorPrimary));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        snackbar.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes to the deep-link preferences are
        // only seen while this screen is in the foreground.
        SharedPreferences sp = getSharedPreferences(DeepLinkPrefs.prefsName, Context.MODE_PRIVATE);
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences(DeepLinkPrefs.prefsName, Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the deeplink key is copied, into the Google slot, which openMainScreen uses only
        // when no Facebook link is stored and remote config allows it; a removed key gives null,
        // which is written as is.
        if ("deeplink".equals(key)) {
            AppPrefs.setGoogleDeepLink(this,
                        sharedPreferences.getString(key, null));
        }
    }

}
