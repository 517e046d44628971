/*
 * Bottom-anchored sign-in dialog offering Facebook and Google login. onCreateView ends any
 * Facebook session, wires the Facebook button to LoginManager through a CallbackManager and
 * FacebookLoginCallback, and builds a Google client that asks for email and an ID token. Results
 * arrive in onActivityResult: request code 10 is parsed as a Google result, and its ID token goes
 * to SignInHelper; any other code goes to the Facebook callback manager. onLoginSuccess returns
 * the argument bundle to the target fragment, or shows a toast, then dismisses.
 */
package com.obnonex.www.obnonex;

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

import com.google.android.gms.tasks.Task;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import app.analytics.AppEventLogger;
import com.obnonex.www.obnonex.application.ObnonexSupportDialogFragment;
import app.profile.SignInHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialogFragment extends ObnonexSupportDialogFragment {

    /**
     * Created in onCreateView; onActivityResult uses it for every code other than 10, so results
     * must arrive after the view is created.
     */
    CallbackManager callbackManager;
    com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logging out first keeps a previous Facebook session from carrying into this sign-in.
        LoginManager.getInstance().logOut();
        final View rootView = inflater.inflate(R.layout.fragment_auth_dialog, container, false);

        final TextView titleView = (TextView) rootView.findViewById(R.id.title);
         // The "title" argument is required; getArguments() must be non-null here.
         titleView.setText(getArguments().getString("title"));

        View fbLoginButton = rootView.findViewById(R.id.fb_login);
        fbLoginButton.setOnClickListener(view -> {
            // Asks for email and user_gender read permissions; the result comes back through
            // onActivityResult to callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(AuthDialogFragment.this, Arrays.asList(
                    "email", "user_gender"));
        });

        callbackManager = CallbackManager.Factory.create();
        // A fresh CallbackManager and callback are registered each time the view is created.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));

        GoogleSignInOptions options = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(AuthDialogFragment.this.getResources()
                                .getString(R.string.google_client_id))
                .build();
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(getContext(), options);

        final LinearLayout googleLoginButton = (LinearLayout) rootView.findViewById(R.id.google_login);
        googleLoginButton.setOnClickListener(new GoogleLoginClickListener(this));

        TextView terms = (TextView) rootView.findViewById(R.id.terms);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 marks a Google sign-in result; anything else is treated as Facebook.
        if (requestCode == 10) {
            Task<GoogleSignInAccount> task =
                    com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // The "fb-sign-in" event is logged for every non-Google result, whatever its outcome.
            logButtonClick("fb-sign-in");

        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when Google sign-in failed; only a warning is logged,
            // and the dialog stays open.
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            JSONObject profileObject = new JSONObject();
            try {
                // Only the Google ID token goes into the profile object sent to SignInHelper.
                profileObject.put("google_access_token", account.getIdToken());
            } catch (JSONException e) {
                Log.e(AuthDialogFragment.class.getName(), e.toString());
            }
            SignInHelper.signIn(getContext(), profileObject,
                    new LoginResultCallback(AuthDialogFragment.this));
        } catch (com.google.android.gms.common.api.ApiException e) {
            Log.w(AuthDialogFragment.class.getName(), "Failed Google Sign-in");

        }

    }

    // Reports a click on one of the sign-in buttons.
    private void logButtonClick(String button) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("button", button);
        params.put("fragment", AuthDialogFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(getContext(), 2, 2, params);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anchors the dialog to the bottom at full width and content height; a null window keeps
        // the theme's defaults.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    public void onLoginSuccess() {
        // When getTargetFragment() is non-null, the bundle from getArguments() (the same one "title" is read from) goes back
        // as result extras with RESULT_OK. This is how AudioLibraryFragment gets its audio_title,
        // duration, recording_path and file_size values back. Otherwise only a toast is shown.
        if (this.getTargetFragment() != null) {
            Intent intent = new Intent().putExtras(this.getArguments());
            this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            Toast.makeText(getContext(), R.string.login_success_message, Toast.LENGTH_SHORT).show();
        }
        // Dismissal happens in both branches, after the result has been delivered.
        dismiss();
    }
}
