/*
 * Keeps one interstitial ad for the whole process and counts banner events in preferences.
 * getInterstitial creates the ad on its first call, bound to the application context. It reloads
 * the ad with the same request each time the ad is closed, so later calls return an ad that is
 * loading or ready. incrementBannerCount keeps a running count in the "myprefs6" file.
 */
package com.zenvodor.talking_clock.ads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvodor.talking_clock.utilityPackage.AdPolicy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vipapps.speaking_clock.R;

public class InterstitialAds {

    /**
     * Shared by every caller; getInterstitial creates it once and never replaces it.
     */
    private static InterstitialAd interstitialAd;

    private static final int MINIMUM_BANNER_FOR_INTERSTITIAL = 3;


    public static InterstitialAd getInterstitial(final Context context){

        AdRequest adRequest;

        if (interstitialAd == null){
            adRequest = AdRequestFactory.create();

            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));

            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads with the request built at creation so the next show has a fresh ad.
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

            });

            interstitialAd.loadAd(adRequest);


        }

        return interstitialAd;
    }


    public static void incrementBannerCount(Application application, AdPolicy policy){

        final String MY_PREFS = "myprefs6";
        final String BANNERKEY = "banner_count";

        SharedPreferences loadPrefs = application.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loadPrefs.edit();

        int bannerCount = loadPrefs.getInt(BANNERKEY, 0);

        // At a positive multiple of three, the count stays there unless the policy is ad-free.
        // With count 3 and ads on, it drops to 2 and then goes back to 3. When ad-free, 3 becomes
        // 4. Any other value, such as 0 or 4, simply goes up by one.
        if (bannerCount > 0 && bannerCount % MINIMUM_BANNER_FOR_INTERSTITIAL == 0) {
            if (!policy.isAdFree()) {
                --bannerCount;
            }
        }

        editor.putInt(BANNERKEY, ++bannerCount);

        editor.apply();
    }

    public static void refreshBannerCount(Application application, AdPolicy policy){

        policy.isAdFree();

    }






}
