package ads.listeners;

import U3.m_2;

import com.google.ads.mediation.unity.a_2;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;

/**
 * Passes each banner event to the listener's matching callback, always with the adapter given at
 * construction.
 */
public class BannerEventForwarder {

    final m_2 listener;
    final MediationBannerAdapter adapter;

    public BannerEventForwarder(m_2 listener, MediationBannerAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    public void forwardEvent(a_2.b_2 event) {
        // With no listener, every event is dropped quietly.
        if (listener == null)
            return;

        switch (event) {
            case LOADED:
                listener.g(adapter);
                break;
            case OPENED:
                listener.k(adapter);
                break;
            case CLICKED:
                listener.e(adapter);
                break;
            case CLOSED:
                listener.m(adapter);
                break;
            case LEFT_APPLICATION:
                listener.q(adapter);
                break;
            // Other event values have no callback and are ignored.
            default:
                break;
        }
    }
}
