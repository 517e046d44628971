package com.obnonex.www.obnonex;

import O2.j_2;
import O2.m_2;
import O2.o_2;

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

import m4.a_2;

import n3.p_2;
import n3.r_2;

import org.json.JSONException;
import org.json.JSONObject;

import r7.c_2;

/**
 * Bottom sheet style dialog offering Facebook and Google sign-in. On a successful server sign-in
 * it hands its own arguments back to the target fragment and dismisses itself.
 */
public class SignInDialogFragment extends c_2 {

    j_2 callbackManager;
    GoogleSignInClient googleSignInClient;

    /**
     * Sends the Google account token to the server under "google_access_token". If the sign-in
     * task failed, getResult throws a_2 and only a warning is logged, so no server request is
     * made.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(a_2.class);

            JSONObject postParams = new JSONObject();
            // A JSONException here is only logged, so signIn still runs with whatever the params
            // hold.
            try {
                postParams.put("google_access_token", account.L());
            } catch (JSONException ex) {
                Log.e(SignInDialogFragment.class.getName(), ex.toString());
            }
            SignInHelper.signIn(v(), postParams, new SignInHelper.SignInCallback() {
                @Override
                public void onSuccess(JSONObject profile) {
                    returnResultAndDismiss();
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (a_2 e) {
            Log.w(SignInDialogFragment.class.getName(), "Failed Google Sign-in");
        }
    }

    private void onFacebookSignInClick(View v) {
        p_2.e().l(this, Arrays.asList("email"));
    }

    private void trackButtonClick(String button) {
        Map<String, String> params = new HashMap<>();
        params.put("button", button);
        params.put("fragment", SignInDialogFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(v(), 2, 2, params);
    }

    @Override
    public View C0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        p_2.e().n();
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        TextView tvTitle = view.findViewById(R.id.sign_in_title_text);
        tvTitle.setText(t().getString("title"));

        view.findViewById(R.id.facebook_sign_in_button).setOnClickListener(this::onFacebookSignInClick);

        // Must be created before the callback is registered below, and before t0 forwards a
        // Facebook result to it. A new one is made each time the view is created.
        callbackManager = j_2.a_2.a();

        // Only the success callback leads to a server sign-in. The other two callbacks do nothing,
        // so the dialog stays open.
        p_2.e().r(callbackManager, new m_2<r_2>() {

            public void handleFacebookToken(r_2 loginResult) {

                O2.a_2 accessToken = loginResult.a();

                JSONObject postParams = new JSONObject();
                try {
                    postParams.put("fb_access_token", accessToken.n());
                } catch (JSONException ex) {
                    Log.e(SignInDialogFragment.class.getName(), ex.toString());
                }
                SignInHelper.signIn(v(), postParams, new SignInHelper.SignInCallback() {
                    @Override
                    public void onSuccess(JSONObject profile) {
                        returnResultAndDismiss();
                    }

                    @Override
                    public void onFailure() {
                        p_2.e().n();
                    }
                });
            }

            @Override
            public void a() {
            }

            @Override
            public void b(o_2 error) {

            }

            @Override
            public void onSuccess(r_2 result) {
                handleFacebookToken(result);
            }
        });

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.m)
                .b()
                .d(Q().getString(R.string.client_id))
                .a();
        // Built here so the click handler below can launch its sign-in intent.
        googleSignInClient = GoogleSignIn.b(v(), gso);

        LinearLayout googleSignInBtn = view.findViewById(R.id.google_sign_in_button);
        googleSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = googleSignInClient.s();
                // Request code 104 is how t0 tells the Google result apart from Facebook, so both
                // places must use the same value.
                startActivityForResult(signInIntent, 104);
                trackButtonClick("google-sign-in");
            }
        });

        TextView tvDisclaimer = view.findViewById(R.id.auth_dialog_disclaimer);
        tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @NonNull
    @Override
    public Dialog b2(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(p(), R.style.AppThemeFade);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Pins the dialog to the bottom of the screen at full width, with the height following
            // its content.
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        return dialog;
    }

    // Sends the result to the target fragment, if any, and dismisses the dialog.
    public void returnResultAndDismiss() {
        // With no target fragment the result has nowhere to go, so an error toast is shown
        // instead. The dialog is dismissed in both cases.
        if (Z() != null) {
            // The result intent carries this dialog's own arguments back, so the caller gets back
            // the extras it passed in.
            Intent intent = new Intent().putExtras(t());
            Z().t0(b0(), Activity.RESULT_OK, intent);
        } else {
            Toast.makeText(v(), R.string.error_sign_in, Toast.LENGTH_SHORT)
                    .show();
        }
        X1();
    }

    @Override
    public void t0(int requestCode, int resultCode, Intent data) {
        super.t0(requestCode, resultCode, data);
        // Any request code other than 104 goes to the Facebook callback manager and is logged as
        // an "fb-sign-in" click.
        if (requestCode == 104) { // Google sign in
            Task<GoogleSignInAccount> task = GoogleSignIn.c(data);
            handleGoogleSignInResult(task);
        } else { // Facebook sign in
            callbackManager.a(requestCode, resultCode, data);
            trackButtonClick("fb-sign-in");
        }
    }
}
