// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (no registry reachable serves it):
// a request for an ad; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
