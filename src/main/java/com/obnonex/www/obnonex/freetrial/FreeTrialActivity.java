/*
 * Runs the free trial purchase screen. It reads the trial package and the explainer video URL from
 * Firebase Remote Config, and lists installed UPI apps through the PhonePe SDK. Depending on the
 * stored preferred UPI choice it shows either a UPI pay button or a Google Play button. A pay
 * click leads to one of three routes: Google Play Billing, a VPA entry sheet that continues into
 * Razorpay checkout, or a UPI app opened with a server redirect URL whose result is confirmed by
 * an auth-status request. The fields amount, currency, orderId and subscriptionId carry server
 * response values from one callback to the next. onCreate must run first, because it sets
 * trialPackage, loadingDialog and the views these routes use.
 */
package com.obnonex.www.obnonex.freetrial;

import base.BaseActivity;

import app.payment.PurchaseOrderPoster;
import app.payment.SubscriptionRequest;
import app.payment.UpiApp;
import app.payment.VpaValidator;

import app.phonepe.AuthStatusRequests;
import app.phonepe.PhonePeTrialFragment;
import app.phonepe.SubscriptionRequests;
import app.phonepe.UpiAppMaps;

import app.profile.UserProfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.FreeTrialBackButtonBottomSheet;
import com.obnonex.www.obnonex.GooglePlayBillingFragment;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.LoaderBottomSheet;
import com.obnonex.www.obnonex.util.MediaCaches;
import com.obnonex.www.obnonex.util.PurchaseReporter;
import com.obnonex.www.obnonex.util.ShelfLayoutController;

import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.UPIApplicationInfo;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.razorpay.Razorpay;
import com.razorpay.ValidateVpaCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VpaValidator so the payment sheets can call back into onUpiAppSelected, onVpaEntered
 * and validateVpa. It implements PaymentResultWithDataListener to receive Razorpay checkout
 * results, and the preference listener so the button can refresh when "preferred_upi" changes, if
 * it is registered.
 */
public class FreeTrialActivity extends BaseActivity implements VpaValidator,
        PaymentResultWithDataListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Compared ignoring case against the "Status" extra of the UPI app's result bundle in
     * onActivityResult.
     */
    private final String statusSuccess = "success";
    private final String eventStartFreeTrial = "start_free_trial";
    private final String eventChangePaymentMethod = "change_payment_method_button";
    private final String statusKey = "Status";

    private String channelId = null;
    private String subscriptionId;
    /**
     * Amount in the smallest currency unit, replaced by each server response; onPurchaseSuccess
     * divides it by 100, so 24900 is reported as 249.0.
     */
    private int amount = 24900;
    private String currency = "INR";
    /**
     * Raw list holding UPI package name strings, with PhonePe at index 0 when it is installed;
     * handed to PhonePeTrialFragment to build its choices.
     */
    List upiApps;
    /**
     * Parsed from Remote Config in onCreate; read for price, days, package_id, plan_term,
     * plan_type and the Google Play product and offer ids.
     */
    private JSONObject trialPackage;
    /**
     * Separates the UPI app result from Razorpay results in onActivityResult; every other request
     * code is forwarded to Razorpay.
     */
    private static int phonePeRequestCode = 777;
    private WebView webView;
    /**
     * Points either to this activity's overlay or to the payment sheet's frame layout, whichever
     * is on screen, so later hide calls reach the visible one.
     */
    private FrameLayout progressOverlay;
    private Razorpay razorpay;
    /**
     * Set from the UPI intent response and sent with the auth-status request once the UPI app
     * reports success.
     */
    private String orderId;
    private PhonePeTrialFragment paymentSheet;
    private ConstraintLayout paymentMethodLayout;
    private ImageView selectedUpiIcon;
    private TextView selectedUpiText;
    private LoaderBottomSheet loadingDialog;
    private PlayerView playerView;
    private ExoPlayer player;
    private ImageView playButton;
    private ImageView pauseButton;
    private ProgressBar loadingProgress;
    private View unmuteButton;
    private View muteButton;

    /**
     * The payload from onVpaEntered is carried through the callback so openRazorpayCheckout can
     * hand it to Razorpay with the subscription fields added.
     */
    private void submitUpiSubscription(JSONObject payload) {
        SubscriptionRequest.requestSubscription(this,
                response -> openRazorpayCheckout(payload, response),
                error -> onSubscriptionError(error));
    }

    /**
     * Also dismisses the loader, so the user can try again after any failed request.
     */
    private void showPaymentError() {
        final String msg = getResources().getString(R.string.payment_error_toast);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        dismissLoading();
    }

    private void setupVideoPlayer() {
        // Set the height so that the video keeps a 16:9 ratio to the available width
        int videoWidth = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels - AppUtils.dpToPixels(32, this)) * 0.5625);
        System.out.println("Width Pixels " + Resources.getSystem().getDisplayMetrics().widthPixels);
        // The computed value is used as the videoLayout height. For example, a 1080 px wide screen
        // at 3x density gives (1080 − 96) × 0.5625 = 553 px.
        findViewById(R.id.videoLayout).getLayoutParams().height = videoWidth;

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        // Reads from the shared media cache and fetches from the network over HTTP when the data
        // is not cached. FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall back to the
        // network instead of failing playback.
        CacheDataSource.Factory cacheDataSourceFactory =
                new CacheDataSource.Factory()
                        .setCache(MediaCaches.getMediaCache(this))
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(cacheDataSourceFactory))
                .build();
        playerView.setPlayer(player);

        // onCreate calls this method only after checking that this same key is non-empty.
        final String videoUrl = FirebaseRemoteConfig.getInstance().getString("trial_explainer_video_url");
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
        // Playback starts automatically as soon as the prepared item is ready.
        player.setPlayWhenReady(true);
        player.play();
        // Keeps the spinner and the play and pause buttons in step with the player's own state, so
        // the click handlers below only need to call play or pause.
        player.addListener(new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    // Log that the video is ready to play
                    Bundle bundle = new Bundle();
                    bundle.putString("url", videoUrl);
                    AnalyticsEvents.logViewWithParams(FreeTrialActivity.this, "video_ready", bundle);
                } else if (playbackState == Player.STATE_ENDED) {
                    // Rewinding and clearing playWhenReady leaves the video at its start without
                    // replaying. The play button then reappears through onIsPlayingChanged.
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                    // Log that the video was played to the end
                    Bundle bundle = new Bundle();
                    bundle.putString("url", videoUrl);
                    AnalyticsEvents.logViewWithParams(FreeTrialActivity.this, "video_complete", bundle);

                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.pause();
            }
        });

        // The unmute and mute views swap with each other: this one sets volume 0 and shows
        // muteButton, while muteButton restores volume 1.
        unmuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setVolume(0);
                unmuteButton.setVisibility(View.GONE);
                muteButton.setVisibility(View.VISIBLE);
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setVolume(1);
                unmuteButton.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when the response has no razorpay_subscription_id. A malformed response is only
     * logged, and the fields assigned before the failing key keep their new values.
     */
    private void openRazorpayCheckout(JSONObject payload, JSONObject response) {
        // Only continue with Razorpay when the response carries a Razorpay subscription
        if (response.has("razorpay_subscription_id")) {
            try {
                subscriptionId = response.getString("razorpay_subscription_id");
                amount = response.getInt("amount");
                currency = response.getString("currency");
                final String apiKey = response.getString("razorpay_key");
                // A new Razorpay instance is built from the server-supplied key and bound to
                // webView, where the checkout page is rendered.
                razorpay = new Razorpay(this, apiKey);
                razorpay.setWebView(webView);
                submitRazorpayPayment(payload);
            } catch (JSONException e) {
                Log.e(FreeTrialActivity.class.getSimpleName(), e.toString());
            }
        }
    }

    private void onSubscriptionError(VolleyError error) {
        showPaymentError();
        Log.e(FreeTrialActivity.class.getSimpleName(), error.toString());
    }

    /**
     * Error path for the auth-status request sent after a successful UPI app result.
     */
    private void onPurchaseError(VolleyError error) {
        showPaymentError();
        Log.e(FreeTrialActivity.class.getSimpleName(), error.toString());
    }

    private void onPayClick(View v) {
        startPayment();
    }

    /**
     * While the payment sheet is shown, overlay visibility changes go to the sheet's own frame
     * layout.
     */
    private void useFragmentProgressView() {
        progressOverlay = paymentSheet.frameLayout;
    }

    /**
     * Restores the activity overlay and redraws the pay button, since the sheet may have stored a
     * different preferred app.
     */
    private void useOwnProgressView() {
        progressOverlay = findViewById(R.id.progress_overlay);
        refreshPaymentMethod();
    }

    private void openPaymentMethodSheet(View v) {
        // Log a click on the change payment method button
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "free_trial_screen");
        AnalyticsEvents.logClickWithParams(getBaseContext(), eventChangePaymentMethod, bundle);

        // The two runnables switch progressOverlay between the sheet's view and this activity's
        // view. The activity is passed as both context and validator.
        paymentSheet = new PhonePeTrialFragment(this, upiApps,
                this, () -> { useFragmentProgressView(); },
                () -> { useOwnProgressView(); });
        paymentSheet.show(getSupportFragmentManager(), paymentSheet.getTag());
    }

    /**
     * A null response, or one without redirect_url, shows the error toast. optInt and optString
     * give 0 or an empty string for missing keys, so those values may be stored as-is.
     */
    private void handleUpiIntentResponse(UpiApp app, JSONObject response) {
        if (response != null && response.has("redirect_url")) {
            // Keep the amount, currency and order id for the status check and the purchase report
            amount = response.optInt("amount");
            currency = response.optString("currency");
            orderId = response.optString("order_id");

            // Open the selected UPI app with the redirect URL
            final Intent deepLink = new Intent(Intent.ACTION_VIEW);
            final String redirectUrl = response.optString("redirect_url");
            deepLink.setData(Uri.parse(redirectUrl));
            // Restricting the intent to the chosen package opens that app directly. If the app is
            // not installed, the ActivityNotFoundException leads to Google Play Billing instead.
            deepLink.setPackage(app.getPackageName());

            try {
                startActivityForResult(deepLink, phonePeRequestCode);
            } catch (ActivityNotFoundException e) {
                startGooglePlayBilling();
            }
        } else {
            showPaymentError();
        }
    }

    private void onUpiPaymentError(VolleyError error) {
        showPaymentError();
        Log.e(FreeTrialActivity.class.getSimpleName(), error.toString());
    }

    /**
     * Routes on the stored preference. No preference goes to Google Play, "vpa" opens the VPA
     * entry sheet, and any other value is treated as a package name and paid through that UPI app
     * with its display name from UpiAppMaps.
     */
    private void startPayment() {
        if (AppPrefs.getPreferredUpi(this) == null) {
            // If a preferred UPI App is not set then redirect to Google Play Billing
            startGooglePlayBilling();
        } else if ("vpa".equals(AppPrefs.getPreferredUpi(this))) {
            // If preferred payment method is VPA then open the screen to accept VPA
            // from the user
            UpiVpaFragment fragment = new UpiVpaFragment(this, this);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        } else {
            onUpiAppSelected(new UpiApp(AppPrefs.getPreferredUpi(this),
                    UpiAppMaps.appNames.get(AppPrefs.getPreferredUpi(this)),
                    null));
        }
    }

    /**
     * Shared final step of the Razorpay and UPI intent routes. It marks the trial as active,
     * reports the purchase, clears the saved referral and stores the returned plan.
     */
    private void onPurchaseSuccess(JSONObject response) {
        AppPrefs.setFreeTrialActivated(this);
        // Report the purchase with the trial package price
        PurchaseReporter.reportLtvPurchase(
                this,
                amount * 1.0 / 100.0,
                currency,
                channelId,
                trialPackage.optInt("plan_term"),
                trialPackage.optInt("plan_type"));

        UserProfile.clearSavedReferral(this);

        // When both keys are present, "subscription" is stored and "membership" is ignored.
        if (response.has("subscription") || response.has("membership")) {
            // Save subscription/membership details.
            try {
                UserProfile.saveSubscription(this, response.has("subscription") ?
                        response.getJSONObject("subscription") :
                        response.getJSONObject("membership"));
            } catch (JSONException e) {
                Log.e(FreeTrialActivity.class.getSimpleName(), e.toString());
            }
        }

        // Open the channel if one was passed in, otherwise the main screen
        final Intent intent;
        if (channelId != null) {
            intent = new Intent(this, ChannelActivity.class);
            intent.putExtra("channel_id", channelId);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Finishing after starting the next screen removes the free trial screen from the back
        // stack.
        startActivity(intent);
        dismissLoading();
        finish();
    }

    /**
     * Adds the stored subscription id, amount and currency to the caller's payload and opens
     * checkout in webView. Any exception is logged at debug level, leaving the webView and overlay
     * unchanged.
     */
    public void submitRazorpayPayment(JSONObject options) {
        try {
            options.put("subscription_id", subscriptionId);
            options.put("amount", amount);
            options.put("currency", currency);
            razorpay.submit(options, this);
            webView.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d(FreeTrialActivity.class.getSimpleName(), e.toString());
        }
    }

    /**
     * With no preference, it hides the method selector and shows only the Google Play button.
     * Otherwise it shows the UPI pay button with the app name and icon looked up by the stored
     * value.
     */
    private void refreshPaymentMethod() {
        if (AppPrefs.getPreferredUpi(this) == null) {
            paymentMethodLayout.setVisibility(View.GONE);
            findViewById(R.id.google_play_button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.phonepe_button_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.phonepe_button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.google_play_button_layout).setVisibility(View.GONE);
            selectedUpiText.setText(UpiAppMaps.appNames.get(AppPrefs.getPreferredUpi(this)));
            selectedUpiIcon.setImageResource(UpiAppMaps.appIcons.get(AppPrefs.getPreferredUpi(this)));
        }
    }

    /**
     * payment_label and channel_id are added only when non-null, so analytics rows without them
     * simply omit the keys.
     */
    private void logStartFreeTrial(String mode, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "free_trial_screen");
        bundle.putString("payment_mode", mode);
        if (label != null) {
            bundle.putString("payment_label", label);
        }
        if (channelId != null) {
            bundle.putString("channel_id", channelId);
        }
        AnalyticsEvents.logClickWithParams(getBaseContext(), eventStartFreeTrial, bundle);
    }

    public void dismissLoading() {
        // Skipped once the activity is finishing or destroyed, and when the dialog is not showing,
        // as on routes that never call show.
        if (!this.isFinishing() && !this.isDestroyed()) {
            if (loadingDialog != null && loadingDialog.getDialog() != null &&
                    loadingDialog.getDialog().isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Product and offer ids come from trialPackage, and optString gives empty strings if they are
     * missing. The success listener opens the channel or main screen with CLEAR_TOP; unlike
     * onPurchaseSuccess, it neither marks the trial active nor finishes this activity.
     */
    public void startGooglePlayBilling() {
        // Show the Google Play billing fragment with the trial product and offer

        // Log the start of the free trial
        logStartFreeTrial("google_play", null);

        final GooglePlayBillingFragment fragment = new GooglePlayBillingFragment(this,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final Intent intent;
                if (channelId != null) {
                    intent = new Intent(FreeTrialActivity.this, ChannelActivity.class);
                    intent.putExtra("channel_id", channelId);
                } else {
                    intent = new Intent(FreeTrialActivity.this, MainActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        Bundle gargs = new Bundle();
        gargs.putString("channel_id", channelId);
        gargs.putString("subscription_id", trialPackage.optString("google_play_store_product_id"));
        gargs.putString("product_type", "subs");
        gargs.putString("offer_id", trialPackage.optString("google_play_offer_id"));
        fragment.setArguments(gargs);
        fragment.show(getSupportFragmentManager(), "google_billing_fragment");
    }

    @Override
    public void onUpiAppSelected(UpiApp app) {
        // Shows the loader before the network request; handleUpiIntentResponse and the error paths
        // dismiss it later.
        loadingDialog.show(getSupportFragmentManager(), LoaderBottomSheet.tag);
        // Log the start of the free trial
        logStartFreeTrial("upi", app.getAppName());

        // The server answer goes to handleUpiIntentResponse, which opens the chosen app with the
        // returned redirect URL.
        SubscriptionRequests.sendSubscription(this,
                trialPackage.optInt("package_id"),
                app.getPackageName(),
                channelId,
                response -> handleUpiIntentResponse(app, response),
                error -> onUpiPaymentError(error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay and loader are cleared for any result of the UPI app, including
        // cancellation.
        if (requestCode == phonePeRequestCode) {
            progressOverlay.setVisibility(View.GONE);
            dismissLoading();
            // A null data Intent, for example when the user leaves the UPI app without paying,
            // ends here with no status check.
            if (data == null) return;
            final Bundle bundle = data.getExtras();
            if (bundle != null) {
                String status = bundle.getString(statusKey);
                // Only a success status triggers the auth-status request with the stored orderId;
                // the server's answer then drives onPurchaseSuccess.
                if (statusSuccess.equalsIgnoreCase(status)) {
                    AuthStatusRequests.sendAuthStatus(this,
                            orderId,
                            r -> onPurchaseSuccess(r),
                            e -> onPurchaseError(e));
                } else {
                    Log.w("FreeTrialActivity", "PhonePe transaction status was null or not success: " + status);
                }
            }
        } else if (razorpay != null) {
            razorpay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_freetrial);

        // Read the channel id passed in as an extra, if any
        if (getIntent().getExtras() != null) {
            // channelId stays null when no extra is given, which later sends success to
            // MainActivity instead of ChannelActivity.
            channelId = getIntent().getExtras().getString("channel_id", null);
        }

        webView = findViewById(R.id.webview);
        selectedUpiIcon = findViewById(R.id.selected_upi_icon);
        paymentMethodLayout = findViewById(R.id.payment_method_layout);
        final TextView payButton = findViewById(R.id.phonepe_pay_button);
        selectedUpiText = findViewById(R.id.selected_upi_text);
        progressOverlay = findViewById(R.id.progress_overlay);
        loadingDialog = new LoaderBottomSheet();

        try {
            // A parse error is only logged.
            trialPackage = new JSONObject(FirebaseRemoteConfig.getInstance().getString("phonepe_trial_purchase_package"));
        } catch (JSONException e) {
            Log.e(FreeTrialActivity.class.getSimpleName(), e.toString());
        }

        final TextView payButtonText = findViewById(R.id.phonepe_pay_button_text);
        // Both values use integer division. Price 24900 with 30 days gives 249 and 1; 45 days
        // would also give 1.
        String btnString = getResources()
                .getString(R.string.pay_seven_subscribe,
                        trialPackage.optInt("price") / 100,
                        trialPackage.optInt("days") / 30);
        payButtonText.setText(btnString);

        // Initialises the SDK with the merchant id from Remote Config; getUpiApps below depends on
        // it.
        PhonePe.init(this, PhonePeEnvironment.RELEASE, FirebaseRemoteConfig.getInstance().getString("phonepe_mid"), "");

        // Build the list of supported UPI apps, with PhonePe first
        try {
            // Keeps only three known package names. PhonePe is inserted at index 0, and the other
            // two keep the order returned by the SDK.
            upiApps = new ArrayList<String>();
            PhonePe.setFlowId(String.valueOf(UserProfile.getSavedUserId(this)));
            List<UPIApplicationInfo> phonePeApps = PhonePe.getUpiApps();
            for (UPIApplicationInfo aref : phonePeApps) {
                if ("com.phonepe.app".equals(aref.getPackageName())) {
                    upiApps.add(0, aref.getPackageName());
                } else if ("com.google.android.apps.nbu.paisa.user".equals(aref.getPackageName())) {
                    upiApps.add(aref.getPackageName());
                } else if ("net.one97.paytm".equals(aref.getPackageName())) {
                    upiApps.add(aref.getPackageName());
                }
            }
            // A default is stored only when none exists, so an earlier choice, including "vpa", is
            // kept.
            if (AppPrefs.getPreferredUpi(this) == null && !upiApps.isEmpty()) {
                AppPrefs.setPreferredUpi(this, ((String)upiApps.get(0)));
            }
        } catch (PhonePeInitException e) {
            // On init failure the list may be empty and no default is set, so the Google Play
            // button shows unless a preference already exists.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(FreeTrialActivity.class.getSimpleName(), e.toString());
        }

        findViewById(R.id.rating_layout).setVisibility(View.VISIBLE);
        final TextView ratingText = findViewById(R.id.rating_text);
        ratingText.setText(FirebaseRemoteConfig.getInstance().getString("play_store_rating"));
        // Runs after the default preference is stored, so the button reflects it on first launch.
        refreshPaymentMethod();

        payButton.setOnClickListener(this::onPayClick);
        paymentMethodLayout.setOnClickListener(this::openPaymentMethodSheet);

        // Setting up the video explainer
        playerView = findViewById(R.id.playerView);
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        loadingProgress = findViewById(R.id.loadingProgress);
        unmuteButton = findViewById(R.id.unmuteButton);
        muteButton = findViewById(R.id.muteButton);

        final String url = FirebaseRemoteConfig.getInstance().getString("trial_explainer_video_url");
        // An empty URL shows the shelf layout instead. setupVideoPlayer relies on the player views
        // found just above.
        if (!url.isEmpty()) {
            findViewById(R.id.videoContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shelf_container_layout).setVisibility(View.GONE);
            setupVideoPlayer();
        } else {
            findViewById(R.id.shelf_container_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.videoContainer).setVisibility(View.GONE);
            new ShelfLayoutController(this);
        }

        // Create the callback for handling back button presses
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            private void continuePayment() { startPayment(); }
            private void closeScreen() { finish(); }

            @Override
            public void handleOnBackPressed() {
                final FreeTrialBackButtonBottomSheet sheet = new FreeTrialBackButtonBottomSheet(
                        () -> continuePayment(), () -> closeScreen());
                sheet.show(getSupportFragmentManager(), FreeTrialBackButtonBottomSheet.TAG);
                // Remove the callback so that later back presses are not intercepted
                remove();
            }
        };

        // Add the callback to the back dispatcher
        getOnBackPressedDispatcher().addCallback(callback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources; player is null when no video URL was configured.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops audio while the screen is hidden; playback is not resumed
        // automatically.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Only hides the checkout webView; no toast is shown.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        webView.setVisibility(View.GONE);
        // Builds the verification body from PaymentData and posts it to the server. Success
        // continues to onPurchaseSuccess, while errors are only logged and the screen stays open.
        JSONObject options = new JSONObject();
        try {
            options.put("razorpay_payment_id", paymentData.getPaymentId());
            options.put("razorpay_signature", paymentData.getSignature());
            options.put("data", paymentData.getData());
        } catch (Exception e) {
            Log.d(PaymentData.class.getSimpleName(), e.toString());
        }
        PurchaseOrderPoster.requestPurchaseOrder(
                getApplicationContext(),
                options,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onPurchaseSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(FreeTrialActivity.class.getSimpleName(), error.toString());
                    }
                });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignores every key except "preferred_upi"; a null key is possible and is checked first.
        if (key != null && key.equals("preferred_upi")) {
            refreshPaymentMethod();
        }
    }

    @Override
    public void validateVpa(String mVpaId, ValidateVpaCallback callback) {
        // Uses the Razorpay instance created in openRazorpayCheckout.
        razorpay.isValidVpa(mVpaId, callback);
    }

    @Override
    public void onVpaEntered(String vpa) {
        // Log the start of the free trial
        logStartFreeTrial("upi", null);
        // The same object later receives subscription_id, amount and currency in
        // submitRazorpayPayment before checkout opens.
        JSONObject payload = new JSONObject();
        try {
            payload.put("method", "upi");
            payload.put("vpa", vpa);
            payload.put("recurring", 1);
            submitUpiSubscription(payload);
        } catch (JSONException e) {
            Log.e(FreeTrialActivity.class.getSimpleName(), e.toString());
        }
    }
}
