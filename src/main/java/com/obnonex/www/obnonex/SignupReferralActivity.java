/*
 * Shows the user's signup referral code and lets them share it, copy it or open a referral dialog.
 * The code comes from UserProfile; if it is missing at creation, the code text and share button
 * keep their layout defaults until a preference change for the referral-code key fills them in.
 * That listener is registered in onResume and removed in onPause, so updates are only seen while
 * the screen is in front. Headings come from Remote Config, and the offer text is filled from a
 * ReferralSignup request when its response arrives.
 */
package com.obnonex.www.obnonex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.profile.UserProfile;

import java.util.Locale;

import org.json.JSONObject;

import base.BaseActivity;

public class SignupReferralActivity extends BaseActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * %s is replaced with the referral code by String.format in shareReferral.
     */
    private final String referralUrlTemplate =
        "https://www.app.example/referral/signup/?referral_code=%s";

    TextView codeText;
    TextView shareButton;

    private void onCloseClicked(View closeButton) {
        finish();
    }

    private void shareReferral(View shareButton) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Builds the share text from a string resource with three arguments: first name, referral
        // code, and the referral link built from the template.
        String referralMessage = getString(
            R.string.referral_share_message,
            UserProfile.getSavedFirstName(this),
            UserProfile.getSavedSignupReferralCode(this),
            String.format(
                Locale.ENGLISH, referralUrlTemplate,
                UserProfile.getSavedSignupReferralCode(this)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, referralMessage);
        shareIntent.setType("text/plain");
        // A chooser with no title lets the user pick which app receives the plain-text message.
        startActivity(Intent.createChooser(shareIntent, null));
    }

    private void openReferralDialog(View referButton) {
        ReferralFragment fragment = new ReferralFragment(this);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    private void copyReferralCode(View clipCopyIcon) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip has no label; only the code text is copied.
        ClipData clip = ClipData.newPlainText(null, UserProfile.getSavedSignupReferralCode(this));
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_referral);
        findViewById(R.id.back_button).setOnClickListener(this::onCloseClicked);
        codeText = (TextView) findViewById(R.id.referral_code_text);
        shareButton = findViewById(R.id.share_button);
        // The share button is enabled only once a code exists; the same check runs again in
        // onSharedPreferenceChanged.
        if (UserProfile.getSavedSignupReferralCode(this) != null) {
            codeText.setText(UserProfile.getSavedSignupReferralCode(this));
            shareButton.setEnabled(true);
        }
        shareButton.setOnClickListener(this::shareReferral);
        findViewById(R.id.refer_button).setOnClickListener(this::openReferralDialog);
        findViewById(R.id.copy_icon).setOnClickListener(this::copyReferralCode);
        TextView heading = findViewById(R.id.heading);
        heading.setText(FirebaseRemoteConfig.getInstance().getString(
             "signup_referral_page_heading"));
        TextView subHeading = findViewById(R.id.sub_heading);
        subHeading.setText(FirebaseRemoteConfig.getInstance().getString(
            "signup_referral_page_subheading"));

        ReferralSignup.requestReferralSignup(this, new Response.Listener() {
            // getJSONObject throws if "value" is missing; the catch logs it and leaves the offer
            // text unchanged. optInt gives 0 for a missing or non-numeric field.
            public void showOfferDetails(JSONObject response) {
                try {
                    JSONObject value = response.getJSONObject("value");
                    TextView offerDetailsText = findViewById(R.id.offer_details);
                    offerDetailsText.setText(
                        getApplicationContext().getString(R.string.signup_referral_offer_details,
                            response.optInt("redemption_limit"),
                            value.optInt("max_redemption_allowed")));
                } catch (Exception e) {
                    Log.e(SignupReferralActivity.class.getSimpleName(), e.toString());
                }
            }

            @Override
            public void onResponse(Object response) {
                // Volley hands the response as Object; it is cast to the JSONObject this request
                // returns.
                showOfferDetails((JSONObject) response);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same preferences file name as onResume, so the listener added there is the one
        // removed.
        SharedPreferences userPrefs = getSharedPreferences("com.obnonex.www.obnonex.user.prefs",
                MODE_PRIVATE);
        userPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userPrefs = getSharedPreferences("com.obnonex.www.obnonex.user.prefs",
                MODE_PRIVATE);
        userPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Ignores every key except the referral code, and a null key, then refreshes the code and
        // share button only once the code exists.
        if (key == null || !key.equals(UserProfile.signupReferralCodeKey)) return;
        if (UserProfile.getSavedSignupReferralCode(this) != null) {
            codeText.setText(UserProfile.getSavedSignupReferralCode(this));
            shareButton.setEnabled(true);
        }
    }
}
