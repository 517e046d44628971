/*
 * Runs a one-off Razorpay payment for a plan inside a WebView and returns the outcome to the
 * caller through setResult. onCreate loads the plan for the plan_id extra off the main thread,
 * then startCheckout asks the server for a purchase order. createOrder stores the order details,
 * and submitPayment adds them to the payment_data extra and hands it to Razorpay. Razorpay then
 * calls onPaymentSuccess, which posts the payment id and signature to the server, or
 * onPaymentError. Back, payment errors and order-request errors finish with RESULT_CANCELED,
 * carrying the original payment_data and, once something was submitted, an order or subscription
 * id.
 */
package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.data.UsageStats;
import app.payment.PurchaseOrderPoster;
import app.payment.PurchaseOrderRequests;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.PurchaseReporter;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.razorpay.Razorpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

public class RazorpayPaymentActivity extends BaseActivity implements PaymentResultWithDataListener {
    private WebView webView;
    private String orderId, subscriptionId, offerId;
    private Long amount;
    private String currency;
    private Razorpay razorpay;
    /**
     * Assigned in submitPayment just before the Razorpay submit. While it is null, cancel results
     * carry no id.
     */
    private JSONObject submittedData = null;
    /**
     * Set by onBackPressed so that a purchase order arriving after the user backed out does not
     * start a payment.
     */
    private boolean cancelled = false;
    private UsageStats plan;

    private void startCheckout(JSONObject paymentData) {
        // A response with razorpay_order_id still needs a payment. One with purchased ends at once
        // with RESULT_OK. A response with neither key is ignored and the activity stays open.
        PurchaseOrderRequests.requestPurchaseOrder(this, plan,
                getIntent().getExtras().getString("external_transaction_token"),
                getIntent().getExtras().getString(PremiumFragment.CHANNEL_ID_KEY),
                new Response.Listener() {
                    public void onResponse(JSONObject response) {
                        if (response.has("razorpay_order_id")) {
                            try {
                                createOrder(response, paymentData);
                            } catch (JSONException e) {
                                Log.d(RazorpayPaymentActivity.class.getSimpleName(), e.toString());
                            }
                        } else if (response.has("purchased")) {
                            Intent intent = new Intent();
                            intent.putExtra("purchased", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    // Volley delivers an untyped Object. This bridge casts it and forwards it to
                    // the JSONObject overload above.
                    @Override
                    public void onResponse(Object response) {
                        onResponse((JSONObject) response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent intent = new Intent();
                        try {
                            // The original payment_data extra is parsed again and returned. If it
                            // fails to parse, the id extra is skipped too, but the cancel result
                            // is still set.
                            intent.putExtra("payment_data", new JSONObject(getIntent().getExtras().getString("payment_data")).toString());
                            if(submittedData != null) {
                                // The id goes under razorpay_subscription_id when the submitted
                                // data has that key. Otherwise orderId goes under
                                // razorpay_order_id.
                                intent.putExtra(submittedData.has("razorpay_subscription_id") ?
                                                "razorpay_subscription_id" : "razorpay_order_id",
                                        submittedData.has("razorpay_subscription_id") ? subscriptionId :
                                                orderId
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setResult(Activity.RESULT_CANCELED, intent);
                        Log.d(RazorpayPaymentActivity.class.getSimpleName(), error.toString());
                        finish();
                    }
                });
    }

    private void createOrder(JSONObject response, JSONObject paymentData) throws JSONException {
        // Stops here if onBackPressed has already run while the order request was in flight.
        if(cancelled) return;
        orderId = response.getString("razorpay_order_id");
        // Reset so that a value from an earlier response does not carry over when this response
        // lacks the key.
        subscriptionId = null;
        if(response.has("razorpay_subscription_id"))
            subscriptionId = response.getString("razorpay_subscription_id");

        offerId = null;
        if(response.has("razorpay_offer_id"))
            offerId = response.getString("razorpay_offer_id");

        // Kept as received. onPaymentSuccess later divides it by 100 for reporting.
        amount = response.getLong("amount");
        currency = response.getString("currency");
        // The Razorpay client is built with the key the server returned, so nothing can be
        // submitted before this response arrives.
        razorpay = new Razorpay(this, response.getString("razorpay_key"));

        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.PRICE, amount);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);

        submitPayment(paymentData);
    }

    private void submitPayment(JSONObject paymentData) {
        try {
            paymentData.put("amount", amount);
            paymentData.put("currency", currency);
            // UPI payments against a subscription are submitted as recurring mandates
            if(paymentData.getString("method").equals("upi") && subscriptionId != null) {
                // This recurring flag is read back with optInt when the purchase is reported after
                // success.
                paymentData.put("recurring", 1);
                paymentData.put("subscription_id", subscriptionId);
                if(offerId != null) {
                    paymentData.put("offer_id", offerId);
                }
            } else {
                // Every other case, including UPI without a subscription, is tied to the order id.
                paymentData.put("order_id", orderId);
            }

            // The same object as paymentData, changed in place. Cancel results and the success
            // report read from it.
            submittedData = paymentData;
            razorpay.setWebView(webView);
            razorpay.submit(submittedData, this);
            // The progress bar gives way to the WebView only after submit returns. Any exception,
            // such as payment_data without a method key, is only logged, and the progress bar
            // stays up.
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.d(RazorpayPaymentActivity.class.getSimpleName(), e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(razorpay != null) {
            // Results from activities Razorpay launched are forwarded so the SDK can finish those
            // flows.
            razorpay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Set first, so a createOrder still pending sees it even if the SDK call below throws.
        cancelled = true;
        if(razorpay != null) {
            try {
                // An exception from the SDK is recorded to Crashlytics, and the cancel result
                // below is still set.
                razorpay.onBackPressed();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Intent intent = new Intent();
        try {
            intent.putExtra("payment_data", new JSONObject(getIntent().getExtras().getString("payment_data")).toString());
            if(submittedData != null) {
                intent.putExtra(submittedData.has("razorpay_subscription_id") ?
                                "razorpay_subscription_id" : "razorpay_order_id",
                        submittedData.has("razorpay_subscription_id") ? subscriptionId :
                                orderId
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_razorpay);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // Looks up the package for the plan_id extra on an IO thread and delivers it on the main
        // thread. Checkout cannot start until this lookup finishes, because startCheckout needs
        // plan.
        ObnonexDatabase.getInstance(getApplicationContext())
                .getPurchasePackageDao().getPackageForPlan(getIntent().getExtras().getInt("plan_id"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver() {
                    // Not an override. onSuccess calls it after casting the untyped result.
                    public void onPlanLoaded(UsageStats selectedPlan) {
                        plan = selectedPlan;
                        try {
                            startCheckout(new JSONObject(getIntent().getExtras().getString("payment_data")));
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On a failed lookup nothing is started or finished, so the screen stays
                        // on its progress view.
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                        Log.e(RazorpayPaymentActivity.class.getSimpleName(), throwable.toString());
                    }

                    @Override
                    public void onSuccess(Object selectedPlan) {
                        onPlanLoaded((UsageStats) selectedPlan);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same cancel path as back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Hides both the WebView and the progress bar before finishing with RESULT_CANCELED.
        webView.setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        Intent intent = new Intent();
        try {
            intent.putExtra("payment_data", new JSONObject(getIntent().getExtras().getString("payment_data")).toString());
            if(submittedData != null) {
                intent.putExtra(submittedData.has("razorpay_subscription_id") ?
                                "razorpay_subscription_id" : "razorpay_order_id",
                        submittedData.has("razorpay_subscription_id") ? subscriptionId :
                                orderId
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        webView.setVisibility(View.GONE);
        // The progress bar shows while the server confirms the payment id and signature.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        JSONObject purchaseOrder = new JSONObject();
        try {
            purchaseOrder.put("razorpay_payment_id", paymentData.getPaymentId());
            purchaseOrder.put("razorpay_signature", paymentData.getSignature());
            purchaseOrder.put("data", paymentData.getData());
        } catch (Exception e) {
            Log.d(PaymentData.class.getSimpleName(), e.toString());
        }

        PurchaseOrderPoster.requestPurchaseOrder(this, purchaseOrder,
                new Response.Listener() {
                    public void onResponse(JSONObject response) {
                        // Multiplying by 1d makes the division floating point, so an amount of
                        // 49950 is reported as 499.5, not 499. optInt gives 0 when recurring was
                        // never set.
                        PurchaseReporter.reportLtvPurchase(RazorpayPaymentActivity.this,
                                amount * 1d / 100, currency,
                                getIntent().getExtras().getString(PremiumFragment.CHANNEL_ID_KEY),
                                plan.getEnd(),
                                submittedData.optInt("recurring"));
                        Intent intent = new Intent();
                        intent.putExtra("successful_purchase_order_response", response.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onResponse(Object response) {
                        onResponse((JSONObject) response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When posting the confirmation fails, the result is still RESULT_OK, but
                        // with no extras. Only the missing successful_purchase_order_response
                        // extra tells it apart from a confirmed purchase.
                        webView.setVisibility(View.GONE);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }
}
