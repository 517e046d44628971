/*
 * Relays rewarded ad events to the listener passed in through three listeners: one for loading,
 * one for show events and one for the earned reward. On a successful load it reports the load,
 * attaches the show listener and stores the ad in the adapter. It then notifies any callback set
 * through loadAd.
 */
package app.ads;

import J3.j_2;
import J3.k_2;
import J3.p_2;

public class RewardedListenerBridge extends AdCallbackHolder {
    private final com.unity3d.scar.adapter.common.i_2 unityListener;
    private final RewardedAdAdapter rewardedAd;
    private final b4.d_2 loadListener = new b4.d_2() {
        @Override
        public void a(k_2 adError) {
            super.a(adError);
            unityListener.onAdFailedToLoad(adError.a(), adError.toString());
        }

        @Override
        public void b(b4.c_2 ad) {
            super.b(ad);
            unityListener.onAdLoaded();
            // Attaching the show listener before setAd means the ad already carries it by the time
            // the adapter can show it.
            ad.c(showListener);
            rewardedAd.setAd(ad);
            if (callback != null) {
                callback.onAdLoaded();
            }
        }
    };
    private final p_2 rewardListener = new p_2() {
        @Override
        public void b(b4.b_2 rewardEarned) {
            // The reward object is not read; only the fact that a reward was earned is passed on.
            unityListener.onUserEarnedReward();
        }
    };
    private final j_2 showListener = new j_2() {
        @Override
        public void a() {
            super.a();
            unityListener.onAdClicked();
        }

        @Override
        public void b() {
            super.b();
            unityListener.onAdClosed();
        }

        @Override
        public void c(J3.a_2 adError) {
            super.c(adError);
            unityListener.onAdFailedToShow(adError.a(), adError.toString());
        }

        @Override
        public void d() {
            super.d();
            unityListener.onAdImpression();
        }

        @Override
        public void e() {
            super.e();
            unityListener.onAdOpened();
        }
    };

    public RewardedListenerBridge(
            com.unity3d.scar.adapter.common.i_2 listener, RewardedAdAdapter ad) {
        unityListener = listener;
        rewardedAd = ad;
    }

    public b4.d_2 getLoadListener() {
        return loadListener;
    }

    public p_2 getRewardListener() {
        return rewardListener;
    }
}
