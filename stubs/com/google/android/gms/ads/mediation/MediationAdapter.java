// Stand-in for Google Mobile Ads mediation (com.google.android.gms:play-services-ads), which is not
// served on Maven Central.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
