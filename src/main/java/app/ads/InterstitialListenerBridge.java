/*
 * Relays interstitial load and show events to the handler passed in. When a load succeeds it
 * reports the load, attaches the show listener to the ad and stores the ad in the adapter so it
 * can be shown. Then it notifies any load callback held by the base class.
 */
package app.ads;

import J3.j_2;
import J3.k_2;

public class InterstitialListenerBridge extends AdCallbackHolder {
    private final com.unity3d.scar.adapter.common.h_2 unityHandler;
    private final InterstitialAdAdapter interstitialAd;
    private final T3.b_2 loadListener = new T3.b_2() {
        @Override
        public void a(k_2 adError) {
            super.a(adError);
            unityHandler.onAdFailedToLoad(adError.a(), adError.toString());
        }

        @Override
        public void b(T3.a_2 ad) {
            super.b(ad);
            unityHandler.onAdLoaded();
            // The show listener is attached before the ad is stored, so any show that follows
            // setAd already reports its events.
            ad.c(showListener);
            interstitialAd.setAd(ad);
            // The callback is set only when loadAd received a non-null one.
            if (callback != null) {
                callback.onAdLoaded();
            }
        }
    };
    private final j_2 showListener = new j_2() {
        @Override
        public void a() {
            super.a();
            unityHandler.onAdClicked();
        }

        @Override
        public void b() {
            super.b();
            unityHandler.onAdClosed();
        }

        @Override
        public void c(J3.a_2 adError) {
            super.c(adError);
            unityHandler.onAdFailedToShow(adError.a(), adError.toString());
        }

        @Override
        public void d() {
            super.d();
            unityHandler.onAdImpression();
        }

        @Override
        public void e() {
            super.e();
            unityHandler.onAdOpened();
        }
    };

    public InterstitialListenerBridge(
            com.unity3d.scar.adapter.common.h_2 handler,
            InterstitialAdAdapter ad) {
        unityHandler = handler;
        interstitialAd = ad;
    }

    public T3.b_2 getLoadListener() {
        return loadListener;
    }
}
