// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served on
// Maven Central. No ad is ever served here: every load reports "no fill" to the listener it is given.
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
