// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served on
// Maven Central. No ad is ever served here: every load reports "no fill" to the listener it is given.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
