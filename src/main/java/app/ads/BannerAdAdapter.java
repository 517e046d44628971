/*
 * Loads a banner ad into a container layout. The constructor creates the ad view and a listener
 * bridge. Each load attaches the view to the container, sets its size, ad unit id and listener,
 * then starts the request. removeBanner detaches the view again, and the bridge calls it when a
 * load fails.
 */
package app.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;

public class BannerAdAdapter extends BaseAdAdapter {
    private J3.h_2 adView;
    private RelativeLayout bannerContainer;
    private int width;
    private int height;

    public BannerAdAdapter(
            Context context,
            RelativeLayout bannerContainer,
            R9.a_2 requestBuilder,
            L9.c_2 adConfiguration,
            int width,
            int height,
            com.unity3d.scar.adapter.common.d_2 errorHandler,
            com.unity3d.scar.adapter.common.g_2 unityListener) {
        super(context, adConfiguration, requestBuilder, errorHandler);
        this.bannerContainer = bannerContainer;
        this.width = width;
        this.height = height;
        adView = new J3.h_2(context);
        listenerHolder = new BannerListenerBridge(unityListener, this);
    }

    @Override
    protected void loadAdWithRequest(AdRequest request, L9.b_2 callback) {
        if (bannerContainer != null && adView != null) {
            // A view that still has a parent is removed and replaced with a fresh one, since
            // addView rejects a child that already has a parent.
            if (adView.getParent() != null) {
                bannerContainer.removeView(adView);
                adView = new J3.h_2(bannerContainer.getContext());
            }
            bannerContainer.addView(adView);
            adView.setAdSize(new J3.f_2(width, height));
            adView.setAdUnitId(adConfiguration.b());
            adView.setAdListener(((BannerListenerBridge) listenerHolder).getListener());
            adView.b(request);
        }
    }

    public void removeBanner() {
        if (bannerContainer != null && adView != null) {
            bannerContainer.removeView(adView);
        }
    }
}
