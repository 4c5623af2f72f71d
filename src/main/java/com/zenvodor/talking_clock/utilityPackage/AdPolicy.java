package com.zenvodor.talking_clock.utilityPackage;

/**
 * Decides about ads for a screen.
 */
public interface AdPolicy {

    /** True when the user sees no ads. */
    boolean isAdFree();

    /** Shows the loaded interstitial when it can; true when it was shown. */
    boolean showInterstitial();

}
