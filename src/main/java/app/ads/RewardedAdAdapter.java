/*
 * Loads and shows a rewarded ad in the same way as the interstitial adapter. The difference is
 * that showing also passes the bridge's reward listener, so an earned reward reaches the listener
 * passed in.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.i_2;

public class RewardedAdAdapter extends BaseAdAdapter implements L9.a_2 {
    public RewardedAdAdapter(
            Context context,
            R9.a_2 requestBuilder,
            L9.c_2 adConfiguration,
            com.unity3d.scar.adapter.common.d_2 errorHandler,
            i_2 unityListener) {
        super(context, adConfiguration, requestBuilder, errorHandler);
        listenerHolder = new RewardedListenerBridge(unityListener, this);
    }

    @Override
    public void a(Activity activity) {
        // Without a loaded ad, showing reports an error through the handler. Only the bridge's
        // load listener stores the ad.
        if (ad != null) {
            ((b4.c_2) ad).e(
                    activity, ((RewardedListenerBridge) listenerHolder).getRewardListener());
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfiguration));
        }
    }

    @Override
    protected void loadAdWithRequest(AdRequest request, L9.b_2 callback) {
        b4.c_2.b(
                context,
                adConfiguration.b(),
                request,
                ((RewardedListenerBridge) listenerHolder).getLoadListener());
    }
}
