// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served on
// Maven Central. No ad is ever served here: every load reports "no fill" to the listener it is given.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /** Adapter class name to its state; empty here. */
    Map<String, Object> getAdapterStatusMap();
}
