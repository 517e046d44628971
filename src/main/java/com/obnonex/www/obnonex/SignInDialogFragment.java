/*
 * Bottom-anchored sign-in dialog offering Facebook and Google login, titled from its "title"
 * argument. Each provider's token is sent through SignInHelper.signIn under its own key. A
 * successful server sign-in passes the dialog's own arguments back to the target fragment's
 * onActivityResult with RESULT_OK. Both providers report back through this fragment's
 * onActivityResult, which routes request code 104 to Google and every other code to Facebook's
 * CallbackManager.
 */
package com.obnonex.www.obnonex;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AppEventLogger;
import app.profile.SignInHelper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.ApiException;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SignInDialogFragment extends BottomSheetDialogFragment {

    CallbackManager callbackManager;
    /**
     * Built in onCreateView with options that request the email address and an ID token.
     */
    GoogleSignInClient googleSignInClient;

    /**
     * Sends the Google account token to the server under "google_access_token". If the sign-in
     * task failed, getResult throws ApiException and only a warning is logged, so no server request is
     * made.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            JSONObject postParams = new JSONObject();
            try {
                // The value sent under this key is the account's ID token, which exists only
                // because the options ask for one using the client_id resource.
                postParams.put("google_access_token", account.getIdToken());
            } catch (JSONException ex) {
                Log.e(SignInDialogFragment.class.getName(), ex.toString());
            }
            // Only success is acted on. If the server sign-in fails, the dialog stays open.
            SignInHelper.signIn(getContext(), postParams, new SignInHelper.SignInCallback() {
                @Override
                public void onSuccess(JSONObject profile) {
                    returnResultAndDismiss();
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (ApiException e) {
            Log.w(SignInDialogFragment.class.getName(), "Failed Google Sign-in");
        }
    }

    private void onFacebookSignInClick(View v) {
        // Asks Facebook for the "email" read permission only. The result comes back through
        // onActivityResult into callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Logs a click event that names the button and this fragment.
     */
    private void trackButtonClick(String button) {
        Map<String, String> params = new HashMap<>();
        params.put("button", button);
        params.put("fragment", SignInDialogFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(getContext(), 2, 2, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any earlier Facebook session is logged out first, so each showing of the dialog starts a
        // fresh Facebook login.
        LoginManager.getInstance().logOut();
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        TextView tvTitle = view.findViewById(R.id.sign_in_title_text);
        // Requires arguments that contain a "title" entry, such as the sign-in-to-continue string
        // that PremiumFragment passes.
        tvTitle.setText(getArguments().getString("title"));

        view.findViewById(R.id.facebook_sign_in_button).setOnClickListener(this::onFacebookSignInClick);

        // Must be created before the callback is registered below, and before onActivityResult forwards a
        // Facebook result to it. A new one is made each time the view is created.
        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the shared LoginManager each time the view is created,
        // paired with the new callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            public void handleFacebookToken(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();

                JSONObject postParams = new JSONObject();
                try {
                    postParams.put("fb_access_token", accessToken.getToken());
                } catch (JSONException ex) {
                    Log.e(SignInDialogFragment.class.getName(), ex.toString());
                }
                SignInHelper.signIn(getContext(), postParams, new SignInHelper.SignInCallback() {
                    @Override
                    public void onSuccess(JSONObject profile) {
                        returnResultAndDismiss();
                    }

                    @Override
                    public void onFailure() {
                        // If the server sign-in fails after a Facebook login, the user is logged
                        // out of Facebook again so the next attempt starts fresh. The cancel and
                        // error callbacks below do nothing.
                        LoginManager.getInstance().logOut();
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {

            }

            @Override
            public void onSuccess(LoginResult result) {
                handleFacebookToken(result);
            }
        });

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.client_id))
                .build();
        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);

        LinearLayout googleSignInBtn = view.findViewById(R.id.google_sign_in_button);
        googleSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Request code 104 is how onActivityResult tells the Google result apart from Facebook, so both
                // places must use the same value.
                startActivityForResult(signInIntent, 104);
                // The click is logged after the sign-in activity has been started.
                trackButtonClick("google-sign-in");
            }
        });

        TextView tvDisclaimer = view.findViewById(R.id.auth_dialog_disclaimer);
        tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Replaces the bottom sheet's own dialog with a plain Dialog in the AppThemeFade style. It
        // is pinned to the bottom edge at full width and content height.
        Dialog dialog = new Dialog(requireActivity(), R.style.AppThemeFade);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        return dialog;
    }

    // Sends the result to the target fragment, if any, and dismisses the dialog.
    public void returnResultAndDismiss() {
        if (getTargetFragment() != null) {
            // The arguments this dialog was shown with are copied into the result intent, so the
            // target sees the same extras, such as "title".
            Intent intent = new Intent().putExtras(getArguments());
            // For example, PremiumFragment sets itself as target with code 119, so it receives 119
            // and opens PaymentActivity.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            // With no target fragment a sign-in error toast is shown, and the dialog is dismissed
            // in either case.
            Toast.makeText(getContext(), R.string.error_sign_in, Toast.LENGTH_SHORT)
                    .show();
        }
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) { // Google sign in
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else { // Facebook sign in
            // Every request code other than 104 goes to Facebook's CallbackManager and is logged
            // as an "fb-sign-in" click, whatever the result code.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            trackButtonClick("fb-sign-in");
        }
    }
}
