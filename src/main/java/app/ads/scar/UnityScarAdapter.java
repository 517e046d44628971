/*
 * Loads interstitial, banner and rewarded ads through one shared ScarAdLoader built from the game
 * id. Each load request wraps the context, loader, request and listener in a format-specific
 * adapter. The load is handed to l_2.a as a Runnable rather than started inline. Loaded
 * interstitial and rewarded adapters are kept in the inherited map b under the request id, so
 * later calls can find them by that id.
 */
package app.ads.scar;

import app.ads.BannerAdAdapter;
import app.ads.InterstitialAdAdapter;
import app.ads.RewardedAdAdapter;
import app.ads.config.ScarAdConfig;
import app.ads.handler.ScarAdHandler;
import app.ads.loader.ScarAdLoader;
import app.ads.request.AdLoadListener;
import app.ads.request.AdRequest;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

public class UnityScarAdapter extends k_2 implements f_2 {

    private ScarAdLoader adLoader;

    /**
     * The handler stored in inherited field a is built with the same adLoader used by every
     * adapter this instance creates.
     */
    public UnityScarAdapter(d_2 redirectUrl, String gameId) {
        super(redirectUrl);

        ScarAdConfig adConfig = new ScarAdConfig(gameId);

        adLoader = new ScarAdLoader(adConfig);
        a = new ScarAdHandler(adLoader);
    }

    /**
     * The request id keys the loaded adapter in b, so a second load with the same id replaces the
     * earlier entry. A failed load never reaches onAdLoaded, so nothing is stored.
     */
    @Override
    public void d(final Context context, final AdRequest request, h_2 listener) {
        final InterstitialAdAdapter interstitialAd = new InterstitialAdAdapter(context, adLoader, request, d, listener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        b.put(request.getId(), interstitialAd);
                    }
                });
            }
        });
    }

    /**
     * Unlike the other formats, a banner is loaded with a null listener and is never put into b;
     * it renders into the given container at the given width and height.
     */
    @Override
    public void e(final Context context,
                  RelativeLayout container,
                  final AdRequest request,
                  int width,
                  int height,
                  g_2 listener) {
        final BannerAdAdapter banner = new BannerAdAdapter(
                context,
                container,
                adLoader,
                request,
                width,
                height,
                d,
                listener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                banner.loadAd(null);
            }
        });
    }

    /**
     * Same flow as the interstitial path. Rewarded adapters share map b with interstitials, so ids
     * must be unique across both formats.
     */
    @Override
    public void f(final Context context, final AdRequest request, i_2 listener) {
        final RewardedAdAdapter rewardedAd = new RewardedAdAdapter(context, adLoader, request, d, listener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        b.put(request.getId(), rewardedAd);
                    }
                });
            }
        });
    }
}
