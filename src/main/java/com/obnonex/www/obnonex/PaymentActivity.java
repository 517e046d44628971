/*
 * Lets the user pick a payment method for one plan. onCreate reads the channel id, external token
 * and plan_id from the intent and observes the plan from the database. Each non-null plan rebuilds
 * the UPI and wallet lists and reveals the options. Card and UPI clicks log the choice and open
 * their entry sheets. onPaymentDataReady reports the purchase and starts RazorpayPaymentActivity
 * with request code 118. onActivityResult routes that result into PaymentStatusFragment, which is
 * given the plan's getEnd value.
 */
package com.obnonex.www.obnonex;

import app.analytics.AppEventLogger;

import app.payment.PaymentListener;
import app.payment.UpiAppAdapter;
import app.payment.WalletAdapter;
import app.payment.WalletInfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;
import com.obnonex.www.obnonex.util.PurchaseReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.UsageStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

public class PaymentActivity extends BaseActivity implements PaymentListener {
    /**
     * Field names read from each object in the preferred methods' "wallet" array.
     */
    private static String walletIdKey = "wallet_id";
    private static String labelKey = "label";
    private static String iconKey = "icon";
    public static String paymentEvent = "payment";
    private String channelId;
    private String externalTransactionToken;
    /**
     * Null until the database emits. handlePaymentResult and onPaymentDataReady both read it, so
     * they rely on a plan having arrived.
     */
    private UsageStats plan;

    /**
     * Every non-null emission rebuilds both lists; a null emission only stores null.
     */
    private void setPlan(UsageStats plan) {
        this.plan = plan;
        if (plan != null)
            loadWallets();
    }

    private void onCardClick(View view) {
        onMethodChosen("card", null);
        new CardEntrySheet(this).show(getSupportFragmentManager(), CardEntrySheet.class.getSimpleName());
    }

    private void onUpiClick(View view) {
        onMethodChosen("upi", null);
        new UpiFragment(null, this).show(getSupportFragmentManager(), UpiFragment.class.getSimpleName());
    }

    private void handlePaymentResult(Intent intent, int resultCode) {
        new PaymentStatusFragment(this, intent, resultCode, channelId, plan.getEnd()).show(getSupportFragmentManager(), getClass().getSimpleName());
    }

    private void loadWallets() {
        // The options stay hidden while the lists are built and are shown only at the end of the
        // try block. An Error thrown before that leaves them hidden.
        findViewById(R.id.payment_options_layout).setVisibility(View.GONE);
        try {
            final UpiAppAdapter upiAdapter = new UpiAppAdapter(this, null, this);
            RecyclerView upiList = (EmptyRecyclerView) findViewById(R.id.upiRecyclerView);
            upiList.setAdapter(upiAdapter);
            upiList.setHasFixedSize(true);

            // The adapter is created with this empty list, which is then filled and passed again
            // through setWallets.
            List<WalletInfo> wallets = new ArrayList<>();
            final WalletAdapter walletAdapter = new WalletAdapter(wallets, this, this);
            RecyclerView walletList = (EmptyRecyclerView) findViewById(R.id.walletRecyclerView);
            walletList.setAdapter(walletAdapter);
            walletList.setHasFixedSize(true);

            try {
                // Expected shape: a JSON object with a "wallet" array whose entries each have
                // wallet_id, label and icon strings. A missing field stops the loop with a logged
                // JSONException, but the card and UPI entries are still wired below.
                String preferredPaymentMethods = PremiumFragment.readPreferredPaymentMethods(this);
                JSONObject paymentMethodsJson = new JSONObject(preferredPaymentMethods);
                JSONArray walletArray = paymentMethodsJson.getJSONArray("wallet");

                for (int i = 0; i < walletArray.length(); i++) {
                    wallets.add(new WalletInfo(
                            walletArray.getJSONObject(i).getString(walletIdKey),
                            walletArray.getJSONObject(i).getString(labelKey),
                            walletArray.getJSONObject(i).getString(iconKey)
                    ));
                }
                walletAdapter.setWallets(wallets);
            } catch (JSONException e) {
                Log.e(getClass().getName(), e.toString());
            }

            findViewById(R.id.cardLayout).setOnClickListener(this::onCardClick);
            findViewById(R.id.upiLayout).setOnClickListener(this::onUpiClick);
            findViewById(R.id.payment_options_layout).setVisibility(View.VISIBLE);
        } catch (Error e) {
            Log.d(PaymentActivity.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public void onMethodChosen(String mode, String appName) {
        Map<String, String> event = new HashMap<>();
        event.put("button", paymentEvent);
        event.put("payment_mode", mode);
        event.put("activity", PaymentActivity.class.getSimpleName());
        if (appName != null)
            event.put("payment_label", appName);
        if (channelId != null)
            event.put("channel_id", channelId);
        AppEventLogger.sendAppEvent(getBaseContext(), 2, 2, event);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "payment_screen");
        bundle.putString("payment_mode", mode);
        if (appName != null)
            bundle.putString("payment_label", appName);
        if (channelId != null)
            bundle.putString("channel_id", channelId);
        AnalyticsEvents.logClickWithParams(getBaseContext(), paymentEvent, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 118 matches the request code used in onPaymentDataReady; other results are left to the
        // base class.
        if (requestCode == 118)
            handlePaymentResult(intent, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the intent always has extras; the plan_id read below comes from the same bundle.
        channelId = getIntent().getExtras().getString("channel_id");
        externalTransactionToken = getIntent().getExtras().getString("external_transaction_token");
        setContentView(R.layout.payment_activity);
        findViewById(R.id.payment_options_layout).setVisibility(View.GONE);
        LiveData<UsageStats> planLive =
                ObnonexDatabase.getInstance(getApplicationContext())
                        .getPurchasePackageDao()
                        .getPackagesForPlan(getIntent().getExtras().getInt("plan_id"));

        planLive.observe(this, usageStats -> {
            setPlan((UsageStats) usageStats);
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPaymentDataReady(JSONObject paymentData) {
        // Price is stored in micro units
        PurchaseReporter.reportPurchase(this, plan.getLevel() / 1e6, channelId, "INR");
        Intent paymentIntent = new Intent(this, RazorpayPaymentActivity.class);
        paymentIntent.putExtra("payment_data", paymentData.toString());
        // The plan extra carries plan.getEnd(), the same value given to PaymentStatusFragment.
        paymentIntent.putExtra("plan_id", plan.getEnd());
        paymentIntent.putExtra("channel_id", channelId);
        paymentIntent.putExtra("external_transaction_token", externalTransactionToken);
        startActivityForResult(paymentIntent, 118);
    }
}
