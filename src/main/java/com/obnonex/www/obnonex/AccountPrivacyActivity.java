/*
 * Shows an account settings screen with three links: the privacy policy web page, the consent
 * manager's privacy options form, and the close-account screen. onCreate fetches the
 * ConsentManager singleton before wiring the listeners, because openConsentForm reads that field.
 * The policy link is shown only when the consent manager reports privacy options as required.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.ump.FormError;

import base.BaseActivity;

public class AccountPrivacyActivity extends BaseActivity{

    private com.obnonex.www.obnonex.ads.ConsentManager adManager;

    private void openPolicyUrl(View view){
        // Builds the ACTION_VIEW intent from the privacy_policy_url string resource, so the system
        // picks the app that opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext()
                .getString(R.string.privacy_policy_url)));
        startActivity(intent);
    }

    /**
     * Callback for showPrivacyOptions; a null error means the form finished without a problem, and
     * no toast is shown.
     */
    private void showFormError(FormError formError) {
        if (formError != null) {
            Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void openConsentForm(View view) {
        // Passes this activity as the host for the form, and showFormError as the completion
        // callback.
        adManager.showPrivacyOptions(this, this::showFormError);
    }

    private void openCloseAccount(View view) {
        Intent closeAccountActivity = new Intent(this, CloseAccountActivity.class);
        startActivity(closeAccountActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_privacy);
        // Fetched on every onCreate; each click handler below depends on it being set first.
        adManager = com.obnonex.www.obnonex.ads.ConsentManager.getInstance(getApplicationContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        View privacyTv = findViewById(R.id.privacy_policy_tv);
        privacyTv.setOnClickListener(this::openPolicyUrl);
        privacyTv.setVisibility(adManager.isPrivacyOptionsRequired()
                ? View.VISIBLE : View.GONE);
        findViewById(R.id.manage_ads_tv).setOnClickListener(this::openConsentForm);
        View closeAccountTv = findViewById(R.id.close_account_tv);
        closeAccountTv.setOnClickListener(this::openCloseAccount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar Up arrow only finishes, returning to whatever screen is below in the
            // back stack.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
