/*
 * Loads and shows an interstitial ad. Loading passes the context, ad unit id and request to a
 * static loader along with the bridge's load listener, which stores the ad through setAd on
 * success. Showing uses that stored ad with the given activity.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAdAdapter extends BaseAdAdapter implements L9.a_2 {
    public InterstitialAdAdapter(
            Context context,
            R9.a_2 requestBuilder,
            L9.c_2 adConfiguration,
            com.unity3d.scar.adapter.common.d_2 errorHandler,
            com.unity3d.scar.adapter.common.h_2 unityHandler) {
        super(context, adConfiguration, requestBuilder, errorHandler);
        listenerHolder = new InterstitialListenerBridge(unityHandler, this);
    }

    @Override
    public void a(Activity activity) {
        // Before a load succeeds ad is null, so showing reports an error through the handler
        // instead.
        if (ad != null) {
            ((T3.a_2) ad).e(activity);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfiguration));
        }
    }

    @Override
    protected void loadAdWithRequest(AdRequest request, L9.b_2 callback) {
        T3.a_2.b(
                context,
                adConfiguration.b(),
                request,
                ((InterstitialListenerBridge) listenerHolder).getLoadListener());
    }
}
