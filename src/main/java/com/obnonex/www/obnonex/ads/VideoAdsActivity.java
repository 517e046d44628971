/*
 * Plays rewarded video ads one after another and returns the earned reward to the calling
 * activity. onCreate asks ConsentManager for a consent update. Once ads may be requested,
 * initializeAds runs once and starts loading. Each loaded ad is shown if consent allows it and the
 * user has not gone back, and each dismissal loads the next ad until remainingRewards reaches
 * zero. The summed reward is then returned with result code 122. Going back returns an
 * ad_failed_to_load flag while remainingRewards is above zero.
 */
package com.obnonex.www.obnonex.ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.rewarded.RewardItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.FacebookEvents;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAdsActivity extends AppCompatActivity {
    private ConsentManager consentManager;
    /**
     * Guards initializeAds, which can be reached both from onCreate and from the consent callback,
     * so the SDK starts up and the first load begins only once.
     */
    private final AtomicBoolean adsInitRequested = new AtomicBoolean(false);
    private RewardedAd rewardedAd;
    /**
     * onBackPressed sets this so that an ad which finishes loading afterwards is not shown.
     */
    private boolean backPressed = false;
    /**
     * Counts the ads still to be watched. It starts at 2, so two dismissed ads finish the
     * activity. rewardAmount adds up the rewards earned across them.
     */
    private int remainingRewards = 2;
    private int rewardAmount = 0;

    private void handleConsentResult(FormError consentError) {
        // A consent error is only logged; ads still start if the stored consent already allows
        // requests.
        if (consentError != null) {
            Log.w("VideoAdsActivity", String.format(
                    "%s: %s",
                    consentError.getErrorCode(),
                    consentError.getMessage()
            ));
        }
        if (consentManager.canRequestAds()) {
            initializeAds();
        }
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void loadRewardedAd() {
        // Skips loading while a loaded ad is still held. During a load the spinner is shown, and
        // the close button and error text are hidden.
        if (rewardedAd == null) {
            View progressBar = findViewById(R.id.pb_ad_loading);
            progressBar.setVisibility(View.VISIBLE);
            View adClose = findViewById(R.id.ad_close);
            adClose.setVisibility(View.GONE);
            View adsTvError = findViewById(R.id.tv_ad_loading_failed);
            adsTvError.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd
                    .load(this, "ca-app-pub-0000000000000000/0000000000",
                            adRequest,
                            new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // On failure the spinner gives way to the close button and the
                                    // error text, so the user can leave through onBackPressed.
                                    rewardedAd = null;
                                    progressBar.setVisibility(View.GONE);
                                    adClose.setVisibility(View.VISIBLE);
                                    adsTvError.setVisibility(View.VISIBLE);
                                    AnalyticsEvents.logView(
                                            VideoAdsActivity.this,
                                            "ad_failed_to_load"
                                    );
                                }

                                @Override
                                public void onAdLoaded(
                                        RewardedAd ad
                                ) {
                                    rewardedAd = ad;
                                    rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(com.google.android.gms.ads.AdValue adValue) {
                                            // The SDK reports the value in micros, so dividing by
                                            // 1e6 gives the currency amount: 2,500,000 micros
                                            // becomes 2.5.
                                            double valueMicros =
                                                    adValue.getValueMicros() / 1e6;
                                            String currencyCode = adValue.getCurrencyCode();
                                            FacebookEvents.logPurchase(
                                                    VideoAdsActivity.this,
                                                    valueMicros,
                                                    currencyCode,
                                                    null
                                            );
                                        }
                                    });
                                    // If consent no longer allows ads or the user has gone back,
                                    // the ad stays held and the spinner stays visible.
                                    if (consentManager.canRequestAds() && !backPressed) {
                                        showRewardedAd();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
        }
    }

    private void showRewardedAd() {
        // Nothing is shown when the load failed or the ad was already used.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // load the next ad until all ads were watched, then return the reward
                        rewardedAd = null;
                        remainingRewards--;
                        if (remainingRewards > 0) {
                            loadRewardedAd();
                        } else {
                            Intent data = new Intent();
                            data.putExtra("amount", rewardAmount);
                            setResult(122, data);
                            finish();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // Shows the same failure state as a failed load. remainingRewards is not
                        // reduced, so a later back press reports ad_failed_to_load.
                        rewardedAd = null;
                        View progressBar = findViewById(R.id.pb_ad_loading);
                        progressBar.setVisibility(View.GONE);
                        View adClose = findViewById(R.id.ad_close);
                        adClose.setVisibility(View.VISIBLE);
                        View adsTvError = findViewById(R.id.tv_ad_loading_failed);
                        adsTvError.setVisibility(View.VISIBLE);
                        AnalyticsEvents.logView(
                                VideoAdsActivity.this,
                                "ad_failed_to_show"
                        );
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AnalyticsEvents.logView(
                                VideoAdsActivity.this,
                                "ad_showed"
                        );
                    }
                });
        rewardedAd.show(
                VideoAdsActivity.this,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Rewards from all ads shown are added together, not replaced.
                        rewardAmount += rewardItem.getAmount();
                    }
                });
    }

    private void initializeAds() {
        // getAndSet returns the previous value, so only the first caller goes on.
        if (adsInitRequested.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Loading starts right after initialize is called, without waiting for its completion
        // listener, which does nothing.
        loadRewardedAd();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        Intent data = new Intent();
        // The flag is set whenever fewer than all planned ads were dismissed. The rewardAmount
        // earned so far is not put into this result.
        if (remainingRewards > 0) {
            data.putExtra("ad_failed_to_load", true);
        }
        setResult(122, data);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_ads_activity);
        // The first load is tried right away when consent from an earlier run already allows
        // requests. The consent callback may try again, and adsInitRequested turns that second
        // call into a no-op.
        consentManager = ConsentManager.getInstance(getApplicationContext());
        consentManager.requestConsentUpdate(this, this::handleConsentResult);
        if (consentManager.canRequestAds()) {
            initializeAds();
        }
        findViewById(R.id.ad_close).setOnClickListener(this::onCloseClicked);
    }
}
