/*
 * Shows the outcome of a payment as a dialog: onCreateView inflates the layout and calls
 * checkPaymentResult, which reads the result code and intent from the payment screen. An OK result
 * parses the returned order response and goes straight to the success view; otherwise, if an order
 * or subscription id came back, a Handler polls PaymentStatusRequest with growing delays while a
 * separately posted timeout shows the failure view. Success plays an animation, then finishPayment
 * stores the subscription or refreshes coin transactions before navigating and dismissing. Retry
 * relaunches RazorpayPaymentActivity with request code 118, and onActivityResult feeds its result
 * back into checkPaymentResult.
 */
package com.obnonex.www.obnonex;

import app.payment.PaymentStatusRequest;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.analytics.AppEventLogger;
import app.profile.UserProfile;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;


public class PaymentStatusFragment extends BaseFragment {
    /**
     * Kept so the show methods can switch between the loader, success and failure layouts;
     * onCreateView must assign it before checkPaymentResult runs.
     */
    View rootView;
    private Context context;
    /**
     * Both the result intent and its code are replaced by onActivityResult when a retried checkout
     * returns.
     */
    private Intent paymentResult;
    private int paymentResultCode;
    private int planId;
    private String channelId;
    private String orderId, subscriptionId;
    /**
     * Shared by the poll callbacks and by the clean-up in showSuccess, showFailure and onDismiss;
     * pollHandler stays null when no polling was started, hence the null checks there.
     */
    private Runnable pollRunnable;
    private Handler pollHandler;
    /**
     * Delay before the next poll, reset to 1000 and doubled on every run.
     */
    private int pollDelayMs;
    /**
     * Remote config value in milliseconds, narrowed from long to int; once it elapses the failure
     * view is shown whatever polls are still pending.
     */
    private final int statusTimeoutMs = (int) FirebaseRemoteConfig.getInstance().getLong("payment_status_check_timeout");
    private final int maxAttempts = 2;

    /**
     * Arguments are kept in fields rather than a Bundle; the context is used for status requests,
     * intents and profile storage.
     */
    public PaymentStatusFragment(Context context, Intent paymentResult, int paymentResultCode, String channelId, int planId) {
        this.context = context;
        this.paymentResult = paymentResult;
        this.paymentResultCode = paymentResultCode;
        this.channelId = channelId;
        this.planId = planId;
    }

    /**
     * Removes every pending poll and the timeout first, so nothing re-enters the status flow
     * afterwards, and makes the dialog cancelable again after checkPaymentResult locked it.
     */
    private void showFailure() {
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        setCancelable(true);
        ((LinearLayout)rootView.findViewById(R.id.payment_status_failure_layout)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootView.findViewById(R.id.payment_status_loader)).setVisibility(View.GONE);
        // If the animation fails to load, the error is only reported to Crashlytics; the failure
        // layout and its buttons still appear.
        LottieAnimationView animationView = rootView.findViewById(R.id.payment_failure_animation);
        animationView.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                FirebaseCrashlytics.getInstance().recordException(result);
            }
        });

        animationView.setAnimationFromUrl("https://static-assets.example/animation/lottie_payment_failure.json");

        ((Button)rootView.findViewById(R.id.payment_retry_button)).setOnClickListener(view -> onRetryClicked(view));
        ((Button)rootView.findViewById(R.id.payment_choose_other_button)).setOnClickListener(view -> onChooseOtherClicked(view));
    }

    /**
     * The data may be null when an OK result carried no order response; finishPayment then only
     * clears the saved referral.
     */
    private void showSuccess(JSONObject data) {
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        ((LinearLayout)rootView.findViewById(R.id.payment_status_success_layout)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootView.findViewById(R.id.payment_status_loader)).setVisibility(View.GONE);
        LottieAnimationView animationView = rootView.findViewById(R.id.payment_success_animation);
        // If the success animation cannot load, its end event would never come, so this listener
        // completes the payment and dismisses directly.
        animationView.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                FirebaseCrashlytics.getInstance().recordException(result);
                finishPayment(data);
                dismiss();
            }
        });

        animationView.setAnimationFromUrl("https://static-assets.example/animation/lottie_payment_success.json");
        // Only the end of the animation matters: it is what normally triggers finishPayment.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }
            @Override
            public void onAnimationEnd(Animator animator) {
                finishPayment(data);
            }
            @Override
            public void onAnimationCancel(Animator animator) { }
            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
    }

    /**
     * The dialog is non-cancelable while the result is being decided, and showLoader resets the
     * layouts, which matters on a retry where the failure layout is visible.
     */
    private void checkPaymentResult() {
        setCancelable(false);
        showLoader();
        if (paymentResultCode == Activity.RESULT_OK) {
            JSONObject data = null;
            try {
                // When the extra is absent, data stays null and showSuccess still runs; a
                // JSONException is only logged.
                if (paymentResult.hasExtra("successful_purchase_order_response")) {
                    data = new JSONObject(paymentResult.getExtras().getString("successful_purchase_order_response"));
                }
                showSuccess(data);
            } catch (JSONException e) {
                Log.e(PaymentStatusFragment.class.getSimpleName(), e.toString());
            }
        } else {
            // Either id is enough to poll; these fields are read again by each poll run.
            orderId = paymentResult.getExtras().getString("razorpay_order_id", null);
            subscriptionId = paymentResult.getExtras().getString("razorpay_subscription_id", null);
            // With neither id there is no payment to ask about, so the failure view is shown at
            // once.
            if (orderId == null && subscriptionId == null) {
                showFailure();
            } else {
                // The Handler is bound to the calling thread's looper, so polls, the timeout and
                // view updates all run on the UI thread.
                pollHandler = new Handler();
                Runnable statusCheckTimeout = new Runnable() {
                    @Override
                    public void run() {
                        showFailure();
                    }
                };
                // Poll the payment status with a doubling delay until the timeout shows the failure
                pollDelayMs = 1000;
                // Each run sends one status request; the response or error listener schedules the
                // next run, so at most one request is in flight at a time.
                pollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PaymentStatusRequest.requestPaymentStatus(context, orderId, subscriptionId, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Only an active membership counts as success; the full
                                    // response goes to showSuccess, and finishPayment later looks
                                    // in it for "subscription" or "coins".
                                    if (response.has("membership") && response.getJSONObject("membership").getBoolean("active")) {
                                        showSuccess(response);
                                    } else {
                                        // An inactive membership schedules another poll with the
                                        // delay already doubled by the run that sent this request.
                                        pollHandler.postDelayed(pollRunnable, pollDelayMs);
                                    }
                                } catch (JSONException e) {
                                    Log.e(PaymentStatusFragment.class.getSimpleName(), e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors also re-poll; only a success or the timeout stops
                                // the loop.
                                pollHandler.postDelayed(pollRunnable, pollDelayMs);
                                Log.e(PaymentStatusFragment.class.getSimpleName(), error.toString());
                            }
                        });
                        // This line runs before the asynchronous response arrives, so the gaps
                        // between responses and the next request are 2000 ms, then 4000, 8000 and
                        // so on.
                        pollDelayMs *= 2;
                    }
                };
                // The first poll starts immediately and the timeout counts from now; both share
                // pollHandler, so removeCallbacksAndMessages(null) cancels them together.
                pollHandler.post(pollRunnable);
                pollHandler.postDelayed(statusCheckTimeout, statusTimeoutMs);
            }
        }
    }

    /**
     * Rebuilds the checkout from the "payment_data" extra of the current result intent and starts
     * it again.
     */
    private void onRetryClicked(View view) {
        AppEventLogger.sendButtonEvent(context, "retry_payment_button");
        try {
            JSONObject paymentData = new JSONObject(paymentResult.getExtras().getString("payment_data"));
            startRazorpayCheckout(paymentData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onChooseOtherClicked(View view) {
        AppEventLogger.sendButtonEvent(context, "choose_another_payment_option");
        dismiss();
    }

    /**
     * Request code 118 is the value onActivityResult checks to route the returned result back into
     * checkPaymentResult.
     */
    private void startRazorpayCheckout(JSONObject data) {
        Intent paymentIntent = new Intent(context, RazorpayPaymentActivity.class);
        paymentIntent.putExtra("payment_data", data.toString());
        paymentIntent.putExtra("plan_id", planId);
        paymentIntent.putExtra("channel_id", channelId);
        startActivityForResult(paymentIntent, 118);
    }

    /**
     * The saved referral is cleared in every case; a subscription response is stored and navigates
     * at once, a coins response waits for the transaction fetch, and a response with neither key
     * does nothing more.
     */
    private void finishPayment(JSONObject data) {
        UserProfile.clearSavedReferral(context);
        if (data != null && data.has("subscription")) {
            try {
                JSONObject subscription = data.getJSONObject("subscription");
                UserProfile.saveSubscription(context, subscription);
            } catch (JSONException e) {
                // A malformed subscription is only printed, and navigation still proceeds.
                e.printStackTrace();
            }
            navigateAfterSuccess();
            dismiss();
        } else if (data != null && data.has("coins")) {
            CoinTransactionSync.fetchTransactionsWithCallback(context, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject coins) {
                    navigateAfterSuccess();
                    dismiss();
                }
            });
        }
    }

    /**
     * Shows only the loader layout and loads its animation, with load errors sent to Crashlytics.
     */
    private void showLoader() {
        ((LinearLayout)rootView.findViewById(R.id.payment_status_loader)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootView.findViewById(R.id.payment_status_failure_layout)).setVisibility(View.GONE);
        ((LinearLayout)rootView.findViewById(R.id.payment_status_success_layout)).setVisibility(View.GONE);
        LottieAnimationView animationView = rootView.findViewById(R.id.payment_status_animation);
        animationView.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                FirebaseCrashlytics.getInstance().recordException(result);
            }
        });

        animationView.setAnimationFromUrl("https://static-assets.example/animation/lottie_white_filled_loader.json");
    }

    /**
     * Returns to the channel screen when a channel id was given, otherwise to MainActivity;
     * FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing instance.
     */
    private void navigateAfterSuccess() {
        Intent intent;
        if (channelId != null) {
            intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_id", channelId);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before checkPaymentResult, because every show method looks up views
        // through it.
        rootView = inflater.inflate(R.layout.payment_status_layout, container, false);
        checkPaymentResult();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the retried checkout is processed; a result for any other request code closes the
        // dialog.
        if (requestCode == 118) {
            paymentResult = data;
            paymentResultCode = resultCode;
            checkPaymentResult();
        } else {
            dismiss();
        }
    }
}
