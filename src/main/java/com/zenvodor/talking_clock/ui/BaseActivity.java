/*
 * Base for activities that show interstitial ads. It initializes the mobile ads SDK once per
 * process, gets an interstitial from InterstitialAds, calls incrementBannerCount on creation, and
 * applies the locale named in app_language before the base context is attached. onResume and
 * onPause keep a flag that showInterstitial checks, so an ad only appears while the activity is in
 * the foreground. openPushTarget opens a store page for an id passed in the launching intent.
 */
package com.zenvodor.talking_clock.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenvodor.talking_clock.ads.InterstitialAds;
import com.zenvodor.talking_clock.utilityPackage.AdPolicy;
import com.zenvodor.talking_clock.utilityPackage.LocaleHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.vipapps.speaking_clock.R;

/**
 *
 * Base activity for screens that show ads.
 */

public abstract class BaseActivity extends AppCompatActivity implements AdPolicy {
    InterstitialAd interstitial;
    /**
     * Static, so the flag lasts for the whole process and later activities skip the initialize
     * call.
     */
    private static boolean adsInitialized = false;
    boolean resumed;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ad_initialized", adsInitialized + "");
        if (!adsInitialized) {
            adsInitialized = true;
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        }
        interstitial = InterstitialAds.getInterstitial(this);
        InterstitialAds.incrementBannerCount(getApplication(), this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // get locale
        String lang = base.getResources().getString(R.string.app_language);
        // call super with new locale context
        super.attachBaseContext(LocaleHelper.setLocale(base, lang));

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

    }

    //Override onPause
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean showInterstitial() {

        // All three conditions must hold: the ad is loaded, the activity is between onResume and
        // onPause, and it is not finishing. Otherwise nothing is shown and false is returned.
        if (interstitial.isLoaded() && resumed && !isFinishing()) {
            interstitial.show();
            Log.e("inter", "has shown");
            return true;
        }
        Log.e("inter", "not shown");
        return false;
    }

    public void openPushTarget() {

        // Reads the extra under key "1" as a String; without extras or without that key, nothing
        // happens. The market: link is tried first, and if no app handles it, the https store page
        // is opened instead.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("1") != null) {
                String id = (String) getIntent().getExtras().get("1");

                Log.e("fcm main pack", id);
                try {
                    Uri uri = Uri.parse(("market://details?id=" + id));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + id));
                    startActivity(intent);
                }
            }
        }


    }


}
