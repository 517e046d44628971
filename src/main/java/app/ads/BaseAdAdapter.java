/*
 * Shared base for the ad adapters. It keeps the configuration, request builder, error handler and
 * context, builds an ad request from the configuration, and hands the request and callback to the
 * subclass's loadAdWithRequest. Every subclass shown sets listenerHolder in its constructor, which
 * loadAd needs when a callback is passed. The loaded ad arrives through setAd.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class BaseAdAdapter {

    protected L9.c_2 adConfiguration;
    protected R9.a_2 requestBuilder;
    protected com.unity3d.scar.adapter.common.d_2 errorHandler;
    protected Context context;
    protected Object ad;
    protected AdCallbackHolder listenerHolder;

    public BaseAdAdapter(
            Context context,
            L9.c_2 adConfiguration,
            R9.a_2 requestBuilder,
            com.unity3d.scar.adapter.common.d_2 errorHandler) {
        this.context = context;
        this.adConfiguration = adConfiguration;
        this.requestBuilder = requestBuilder;
        this.errorHandler = errorHandler;
    }

    public void loadAd(L9.b_2 callback) {
        AdRequest request = requestBuilder.b(adConfiguration.a());
        // A null callback leaves any callback stored by an earlier call in place.
        if (callback != null) {
            listenerHolder.setCallback(callback);
        }
        loadAdWithRequest(request, callback);
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    protected abstract void loadAdWithRequest(AdRequest request, L9.b_2 callback);
}
