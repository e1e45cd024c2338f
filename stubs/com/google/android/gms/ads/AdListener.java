// Stand-in for Google Mobile Ads' AdListener (the ad network is a service not rebuilt here):
// the one callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
