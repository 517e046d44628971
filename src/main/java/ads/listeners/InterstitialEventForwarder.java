package ads.listeners;

import U3.s_2;

import com.google.ads.mediation.unity.a_2;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

/**
 * Passes each interstitial event to the listener's matching callback, always with the adapter
 * given at construction.
 */
public class InterstitialEventForwarder {

    final s_2 listener;
    final MediationInterstitialAdapter adapter;

    public InterstitialEventForwarder(s_2 listener, MediationInterstitialAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    public void forwardEvent(a_2.b_2 event) {
        // With no listener, every event is dropped quietly.
        if (listener == null)
            return;

        switch (event) {
            case LOADED:
                listener.r(adapter);
                break;
            case OPENED:
                listener.u(adapter);
                break;
            case CLICKED:
                listener.i(adapter);
                break;
            case CLOSED:
                listener.s(adapter);
                break;
            case LEFT_APPLICATION:
                listener.b(adapter);
                break;
            // Other event values have no callback and are ignored.
            default:
                break;
        }
    }
}
