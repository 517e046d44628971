/*
 * Shows the signed-in user's current subscription. loadSubscription asks SubscriptionLoader for
 * the saved user id's record and keeps a progress bar up until a callback returns. onFailure
 * reveals a tap-to-retry error view, and onSuccess binds the JSON into the price, end-date and
 * autopay views. Loading runs in onCreate and again in every onResume, so coming back from the
 * autopay info, help or store screens refreshes the details. The record's payment gateway decides
 * whether the autopay card or the manage card appears, and the help and autopay buttons log an
 * analytics event before opening their screens.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.analytics.AppEventLogger;
import base.BaseActivity;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.AppUtils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import subscription.SubscriptionLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display the users existing subscription.
 */
public class SubscriptionDetailActivity extends BaseActivity {

    /**
     * Sent as the "button" parameter of the analytics event when the autopay info screen is
     * opened. helpAndSupportKey plays the same role for the help screen.
     */
    private final String autoPayInfoKey = "auto_pay_info";
    private final String helpAndSupportKey = "help_and_support";

    /**
     * Hides the error view before reloading, so only the progress bar shows while the retry is in
     * flight.
     */
    private void onRetryClick(View view) {
        findViewById(R.id.load_error).setVisibility(View.GONE);
        loadSubscription();
    }

    /**
     * Opens the store's subscription management page for this app. It appends the record's
     * google_product_id as the sku query parameter through the "%s&sku=%s" format and lets the
     * system choose an app for the ACTION_VIEW intent.
     */
    private void openGooglePlaySubscription(JSONObject subscription, View view) {
        String subscriptionUrlFormat = "%s&sku=%s";
        String playSubscriptionsUrl = "http://play.google.com/store/account/subscriptions?package=com.obnonex.www.obnonex";

        String googleProductId = subscription.optString("google_product_id");

        String subscriptionUrl = String.format(subscriptionUrlFormat, playSubscriptionsUrl, googleProductId);

        Uri subUri = Uri.parse(subscriptionUrl);
        Intent openSubscriptionIntent = new Intent(Intent.ACTION_VIEW, subUri);
        startActivity(openSubscriptionIntent);
    }

    private void bindSubscription(JSONObject previousSubscription) {
        try {
            // Fills the price string with the term label, the symbol for the ISO currency code and
            // the amount. A missing key throws JSONException, which skips every later step of the
            // binding.
            String priceLabelFormat = getResources().getString(
                    R.string.subscription_price_label,
                    previousSubscription.getString("term_label"),
                    Currency.getInstance(previousSubscription.getString("currency")).getSymbol(),
                    previousSubscription.getDouble("amount"));
            ((TextView) findViewById(R.id.sub_price_label)).setText(priceLabelFormat);

            // The end-date label is set only when the record has an end timestamp. "active" picks
            // between the renewal text and the expired text, and both show the formatted date.
            if (previousSubscription.has("end_timestamp")) {
                ((TextView) findViewById(R.id.sub_end_date_label)).setText(
                        getResources().getString(
                                previousSubscription.getBoolean("active") ?
                                        R.string.subdetail_recurs_desc : R.string.subdetail_autopay_expired_desc,
                                AppUtils.formatDate(previousSubscription.getLong("end_timestamp"))
                        )
                );
            }

            // The autopay card applies only to records that have a "recurring" field and come from
            // either of the two gateways named here. It becomes clickable only when recurring is
            // 1, and a click then opens the autopay info screen wired in onCreate.
            if (previousSubscription.has("recurring") &&
                    ("razorpay".equals(previousSubscription.optString("payment_gateway")) || "phonepe".equals(previousSubscription.optString("payment_gateway")))) {
                findViewById(R.id.sub_autopay_card_container).setVisibility(View.VISIBLE);
                if (previousSubscription.getInt("recurring") == 1) {
                    ((TextView) findViewById(R.id.sub_autopay_status_label))
                            .setText(getResources().getString(R.string.autopay_status_active));
                    findViewById(R.id.sub_autopay_card_container).setClickable(true);
                } else {
                    ((TextView) findViewById(R.id.sub_autopay_status_label))
                            .setText(getResources().getString(R.string.autopay_status_expired));
                    findViewById(R.id.sub_autopay_card_container).setClickable(false);
                }

            } else if (previousSubscription.has("recurring") &&
                    "google_play".equals(previousSubscription.optString("payment_gateway"))) {
                // For store-billed records the manage card is shown instead of the autopay card.
                findViewById(R.id.sub_autopay_manage_container).setVisibility(View.VISIBLE);
                if (previousSubscription.getInt("recurring") == 1) {
                    ((TextView) findViewById(R.id.sub_autopay_manage_status_label))
                            .setText(getResources().getString(R.string.autopay_status_active));
                    findViewById(R.id.sub_autopay_manage_container).setClickable(true);
                } else {
                    ((TextView) findViewById(R.id.sub_autopay_manage_status_label))
                            .setText(getResources().getString(R.string.autopay_status_expired));
                    findViewById(R.id.sub_autopay_manage_container).setClickable(false);
                }
                // The listener captures this record, so a later reload replaces it with a listener
                // for the new record.
                findViewById(R.id.sub_autopay_manage_container).setOnClickListener((View v) -> this.openGooglePlaySubscription(previousSubscription, v));
            }

        } catch (JSONException e) {
            // A malformed record is only logged. Views bound before the failing key keep their
            // values, and onSuccess still hides the progress bar.
            Log.e(SubscriptionDetailActivity.class.getName(), e.toString());
        }
    }

    /**
     * Called from onCreate, onResume and retry. Each call starts a new request, and its callbacks
     * update this activity's views when it returns.
     */
    private void loadSubscription() {
        findViewById(R.id.loader_progress_bar).setVisibility(View.VISIBLE);
        SubscriptionLoader.load(
                this,
                UserProfile.getSavedUserId(this),
                new SubscriptionLoader.LoadCallback() {

                    @Override
                    public void onFailure() {
                        findViewById(R.id.loader_progress_bar).setVisibility(View.GONE);
                        findViewById(R.id.load_error).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(JSONObject subscription) {
                        // Binding happens before the container is revealed, so on the first load
                        // the details appear already filled.
                        bindSubscription(subscription);
                        findViewById(R.id.loader_progress_bar).setVisibility(View.GONE);
                        findViewById(R.id.sub_details_container).setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    private void openAutoPayInfo(View view) {
        // Both navigation handlers log the same event ids, with their button key and this screen's
        // simple class name, before starting their activity.
        Map params = new HashMap<>();
        params.put("button", autoPayInfoKey);
        params.put("activity", SubscriptionDetailActivity.class.getSimpleName());
        AppEventLogger.sendAppEvent(this, 2, 2, params);

        startActivity(new Intent(this, AutoPayInfoActivity.class));
    }

    private void openHelpAndSupport(View view) {
        Map params = new HashMap<>();
        params.put("button", helpAndSupportKey);
        params.put("activity", SubscriptionDetailActivity.class.getSimpleName());
        AppEventLogger.sendAppEvent(this, 2, 2, params);

        startActivity(new Intent(this, HelpAndSupportActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);

        Toolbar toolbar = findViewById(R.id.sub_detail_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.sub_autopay_card_container).setOnClickListener(this::openAutoPayInfo);
        findViewById(R.id.sub_help_and_support_container).setOnClickListener(this::openHelpAndSupport);
        findViewById(R.id.load_error).setOnClickListener(this::onRetryClick);

        loadSubscription();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSubscription();
    }
}
