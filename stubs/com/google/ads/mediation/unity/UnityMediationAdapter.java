// Stand-in for the Unity Ads mediation adapter for Google Mobile Ads
// (com.google.ads.mediation:unity), which is not served on Maven Central. Only the ad events the
// app forwards are here; no Unity ad is ever loaded.
package com.google.ads.mediation.unity;

public final class UnityMediationAdapter {

    public enum AdEvent {
        LOADED, OPENED, CLICKED, CLOSED, LEFT_APPLICATION, IMPRESSION, VIDEO_START, REWARD, VIDEO_COMPLETE
    }

    private UnityMediationAdapter() {}
}
