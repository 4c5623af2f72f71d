// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (no registry reachable serves it):
// what an ad tells its owner.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
