// Stand-in for Google Mobile Ads mediation (com.google.android.gms:play-services-ads), which is not
// served on Maven Central.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAdapter extends MediationAdapter {
    View getBannerView();
}
