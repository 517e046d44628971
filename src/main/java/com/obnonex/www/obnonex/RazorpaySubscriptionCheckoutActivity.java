/*
 * Drives a recurring UPI subscription checkout through Razorpay. onCreate asks the server for the
 * subscription, whose response fills in the id, amount, currency and Razorpay key and shows the
 * checkout. The user either picks a UPI app from the list or supplies a VPA through onVpaEntered.
 * Both routes build a recurring upi request that submitPayment completes and hands to Razorpay in
 * a WebView. On success the payment is posted to the server, the returned subscription is saved
 * and the channel screen opens. On failure a sheet offers to resubmit the same data. Back and the
 * up arrow open a cancel sheet instead of leaving at once.
 */
package com.obnonex.www.obnonex;

import app.analytics.AppEventLogger;
import app.payment.PurchaseOrderPoster;
import app.payment.SubscriptionRequest;
import app.payment.UpiApp;
import app.payment.UpiAppAdapter;
import app.payment.VpaValidator;
import app.profile.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.razorpay.Razorpay;
import com.razorpay.ValidateVpaCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

public class RazorpaySubscriptionCheckoutActivity extends BaseActivity implements VpaValidator, PaymentResultWithDataListener {
    private String subscriptionId;
    /**
     * Held in the smallest unit. Shown values use integer division by 100, so 49950 displays as
     * 499.
     */
    private int amount;
    private String currency;
    private Razorpay razorpay;
    /**
     * The last request Razorpay accepted. The retry sheet resubmits it.
     */
    private JSONObject submittedData;
    /**
     * Assigned in onCreate after loadSubscription has already been called.
     */
    WebView webView;

    private void loadSubscription() {
        // Exactly one of the progress, error and checkout views is visible after each of
        // loadSubscription, showCheckout and showError.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.error_view).setVisibility(View.GONE);
        findViewById(R.id.checkout).setVisibility(View.GONE);
        SubscriptionRequest.requestSubscription(this, response -> showCheckout((JSONObject) response), this::showError);
    }

    private void showCheckout(JSONObject subscription) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.checkout).setVisibility(View.VISIBLE);

        // The fields are set only when the response has razorpay_subscription_id. Otherwise the
        // checkout still appears with them unset.
        if(subscription.has("razorpay_subscription_id")) {
            try {
                subscriptionId = subscription.getString("razorpay_subscription_id");
                amount = subscription.getInt("amount");
                currency = subscription.getString("currency");
                razorpay = new Razorpay(this, subscription.getString("razorpay_key"));

                ((TextView)findViewById(R.id.plan_amount)).setText(getString(R.string.razorpay_payment_amount, amount / 100));
                ((TextView)findViewById(R.id.razorpay_payment_amount)).setText(getString(R.string.upi_payment_amount, amount / 100));
                // Relies on webView having been assigned in onCreate, which happens after the
                // request is issued, so the response must arrive after onCreate has run.
                this.razorpay.setWebView(webView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showError(VolleyError error) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        findViewById(R.id.checkout).setVisibility(View.GONE);
    }

    private void onRetryClick(View view) {
        loadSubscription();
    }

    private void onUpiClick(View view) {
        trackPaymentMode("upi", null);
        UpiFragment dialog = new UpiFragment(this, null);
        dialog.show(getSupportFragmentManager(), UpiFragment.class.getSimpleName());
    }

    private static void dismissSheet(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    private void onCancelClick(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        // While a payment page is visible, confirming cancel backs out of the Razorpay page and
        // hides it, leaving the user on the checkout. Otherwise the activity closes.
        if(webView != null && webView.getVisibility() != View.GONE) {
            razorpay.onBackPressed();
            webView.setVisibility(View.GONE);
        } else {
            finish();
            // Calls the superclass, because this class's onBackPressed would only reopen the
            // cancel sheet.
            super.onBackPressed();
        }
    }

    private void onConfirmRetryClick(BottomSheetDialog dialog, View view) {
        // Resubmits the last accepted request. submitPayment writes the same subscription fields
        // onto it again.
        submitPayment(submittedData);
        dialog.dismiss();
    }

    private static void dismissFailedSheet(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    private void showCancelSheet() {
        BottomSheetDialog cancelSheet = new BottomSheetDialog(this);
        cancelSheet.setContentView(R.layout.sheet_cancel_checkout_payment);
        cancelSheet.show();

        cancelSheet.findViewById(R.id.cancel_cancel).setOnClickListener((view) -> dismissSheet(cancelSheet, view));
        cancelSheet.findViewById(R.id.confirm_cancel).setOnClickListener((view) -> onCancelClick(cancelSheet, view));
    }

    public void showFailedSheet() {
        BottomSheetDialog failureSheet = new BottomSheetDialog(this);
        failureSheet.setContentView(R.layout.sheet_failed_checkout_payment);
        failureSheet.show();

        failureSheet.findViewById(R.id.confirm_retry).setOnClickListener((view) -> onConfirmRetryClick(failureSheet, view));
        failureSheet.findViewById(R.id.cancel_retry).setOnClickListener((view) -> dismissFailedSheet(failureSheet, view));
    }

    public void submitPayment(JSONObject jsonObject) {
        try {
            // Adds the subscription id, amount and currency from showCheckout to whatever method
            // fields the caller set.
            jsonObject.put("subscription_id", subscriptionId);
            jsonObject.put("amount", amount);
            jsonObject.put("currency", currency);

            razorpay.submit(jsonObject, this);
            // Stored only after submit returns without throwing, so a failed submit leaves the
            // previous request for retry. In that case the exception is logged and the WebView
            // stays hidden.
            submittedData = jsonObject;
            webView.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            Log.d(RazorpaySubscriptionCheckoutActivity.class.getSimpleName(), exception.toString());
        }
    }

    @Override
    public void onUpiAppSelected(UpiApp app) {
        trackPaymentMode("upi", app.getLabel());
        JSONObject object = new JSONObject();
        try {
            object.put("method", "upi");
            // Uses the intent flow with upi_app_package_name to target the app the user picked,
            // rather than a typed VPA.
            object.put("_[flow]", "intent");
            object.put("upi_app_package_name", app.getPackageName());
            object.put("recurring", 1);
            submitPayment(object);
        } catch (Exception exception) {
            Log.d(RazorpaySubscriptionCheckoutActivity.class.getSimpleName(), exception.toString());
        }
    }

    /**
     * Sends the same payment click to two sinks, the app event logger and Firebase through
     * AnalyticsEvents. payment_label is added only when it is non-null.
     */
    public void trackPaymentMode(String paymentMode, String paymentLabel) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("button", "payment");
        attrs.put("payment_mode", paymentMode);
        attrs.put("activity", RazorpaySubscriptionCheckoutActivity.class.getSimpleName());
        if(paymentLabel != null) {
            attrs.put("payment_label", paymentLabel);
        }
        AppEventLogger.sendAppEvent(getBaseContext(), 2, 2, attrs);

        Bundle params = new Bundle();
        params.putString("screen_name", "payment_screen");
        params.putString("payment_mode", paymentMode);

        if(paymentLabel != null) {
            params.putString("payment_label", paymentLabel);
        }
        AnalyticsEvents.logClickWithParams(getBaseContext(), "payment", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(razorpay != null) {
            razorpay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. The cancel sheet decides.
        showCancelSheet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_subscription_razorpay);

        findViewById(R.id.error_view).setOnClickListener(this::onRetryClick);
        loadSubscription();
        UpiAppAdapter adapter = new UpiAppAdapter(this, this, null);
        EmptyRecyclerView rv = findViewById(R.id.upi_app_list);
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);

        findViewById(R.id.pay_with_upi).setOnClickListener(this::onUpiClick);

        webView = (WebView) findViewById(R.id.web_view);

        JSONObject savedReferral = UserProfile.getSavedReferral(this);
        if(savedReferral != null) {
            try {
                // A referral with positive trial_days puts the trial length in the title. A
                // referral without that key throws JSONException, which is caught, and the default
                // title stays.
                if(savedReferral.getInt("trial_days") > 0) {
                    getSupportActionBar().setTitle(getString(R.string.emi_subscription_with_trial, savedReferral.getInt("trial_days")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            showCancelSheet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // The activity stays open. The failed sheet offers a retry or a dismiss.
        findViewById(R.id.web_view).setVisibility(View.GONE);
        showFailedSheet();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        findViewById(R.id.web_view).setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        JSONObject purchaseOrder = new JSONObject();
        try {
            purchaseOrder.put("razorpay_payment_id", paymentData.getPaymentId());
            purchaseOrder.put("razorpay_signature", paymentData.getSignature());
            purchaseOrder.put("data", paymentData.getData());
        } catch (Exception e) {
            Log.d(PaymentData.class.getSimpleName(), e.toString());
        }

        PurchaseOrderPoster.requestPurchaseOrder(getApplicationContext(), purchaseOrder,
                new Response.Listener() {
                    public void onResponse(JSONObject response) {
                        // The saved referral is cleared first, so it is gone even if the
                        // subscription below is missing or fails to parse.
                        UserProfile.clearSavedReferral(RazorpaySubscriptionCheckoutActivity.this);
                        if(response.has("subscription")) {
                            try {
                                JSONObject subscription = response.getJSONObject("subscription");
                                UserProfile.saveSubscription(RazorpaySubscriptionCheckoutActivity.this, subscription);
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(RazorpaySubscriptionCheckoutActivity.this,
                                ChannelActivity.class);
                        // Passes the channel_id extra this activity received on to the channel
                        // screen.
                        intent.putExtra("channel_id", getIntent().getExtras().getString("channel_id"));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onResponse(Object response) {
                        onResponse((JSONObject) response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed confirmation only the progress bar is hidden, and the
                        // checkout screen stays.
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void validateVpa(String prefix, ValidateVpaCallback callback) {
        // Checks the VPA prefix with the Razorpay client, which exists only after showCheckout has
        // succeeded.
        razorpay.isValidVpa(prefix, callback);
    }

    @Override
    public void onVpaEntered(String vpa) {
        trackPaymentMode("upi", null);
        try {
            JSONObject object = new JSONObject();
            object.put("method", "upi");
            object.put("vpa", vpa);
            // Like the app-picker route, a typed VPA is submitted as a recurring payment.
            object.put("recurring", 1);
            submitPayment(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
