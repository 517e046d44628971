/*
 * Translates interstitial ad events from the Unity mediation adapter into calls on a
 * MediationInterstitialListener. The adapter stored beside the listener is reported as the source
 * of every callback.
 */
package ads.listeners;

import com.google.android.gms.ads.mediation.MediationInterstitialListener;

import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

public class InterstitialEventForwarder {

    final MediationInterstitialListener listener;
    final MediationInterstitialAdapter adapter;

    public InterstitialEventForwarder(MediationInterstitialListener listener, MediationInterstitialAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * Each of the five handled events calls the matching listener method with the stored adapter.
     * A null event throws NullPointerException from the switch.
     */
    public void forwardEvent(UnityMediationAdapter.AdEvent event) {
        // Without a listener attached, events are discarded rather than queued.
        if (listener == null)
            return;

        switch (event) {
            case LOADED:
                listener.onAdLoaded(adapter);
                break;
            case OPENED:
                listener.onAdOpened(adapter);
                break;
            case CLICKED:
                listener.onAdClicked(adapter);
                break;
            case CLOSED:
                listener.onAdClosed(adapter);
                break;
            case LEFT_APPLICATION:
                listener.onAdLeftApplication(adapter);
                break;
            // Other AdEvent values produce no callback.
            default:
                break;
        }
    }
}
