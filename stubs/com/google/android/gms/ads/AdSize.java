// Stand-in for Google Mobile Ads' AdSize (the ad network is a service not rebuilt here):
// the one banner size the app uses, in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
