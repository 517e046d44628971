/*
 * Forwards each banner event from the ad view's listener to the listener passed in, one call per
 * event. On a load failure it first removes the banner from its container and then passes two
 * values taken from the error.
 */
package app.ads;

import J3.k_2;

public class BannerListenerBridge extends AdCallbackHolder {
    private final com.unity3d.scar.adapter.common.g_2 unityListener;
    private final BannerAdAdapter bannerAd;
    private final J3.d_2 listener = new J3.d_2() {
        @Override
        public void g() {
            super.g();
            unityListener.onAdClosed();
        }

        @Override
        public void i(k_2 adError) {
            super.i(adError);
            // Detaches the view that failed to load from the container before the failure is
            // reported.
            bannerAd.removeBanner();
            unityListener.onAdFailedToLoad(adError.a(), adError.c());
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            unityListener.onAdClicked();
        }

        @Override
        public void A() {
            super.A();
            unityListener.onAdLoaded();
        }

        @Override
        public void B() {
            super.B();
            unityListener.onAdOpened();
        }

        @Override
        public void w() {
            super.w();
            unityListener.onAdImpression();
        }
    };

    public BannerListenerBridge(com.unity3d.scar.adapter.common.g_2 listener, BannerAdAdapter ad) {
        unityListener = listener;
        bannerAd = ad;
    }

    public J3.d_2 getListener() {
        return listener;
    }
}
