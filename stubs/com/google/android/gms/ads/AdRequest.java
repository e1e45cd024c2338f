// Stand-in for Google Mobile Ads' AdRequest (the ad network is a service not rebuilt here):
// an empty request made by its Builder; a request is filled a second after it is made.
package com.google.android.gms.ads;

public final class AdRequest {
    /** How long the stand-in takes to fill a request, as a network round trip would. */
    public static final long LOAD_MILLIS = 1000;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
