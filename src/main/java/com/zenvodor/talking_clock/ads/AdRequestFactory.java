/*
 * Builds a default Google Mobile Ads request, with nothing added to the builder.
 */
package com.zenvodor.talking_clock.ads;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    /** A new ad request. */
    public static AdRequest create() {
        return new AdRequest.Builder().build();
    }

}
