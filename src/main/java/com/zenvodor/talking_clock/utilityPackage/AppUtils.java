package com.zenvodor.talking_clock.utilityPackage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Opens the page in the Facebook app when it is installed, else in whatever views the URL.
     */
    public static Intent facebookIntent(PackageManager packageManager, String url) {
        Uri uri = Uri.parse(url);
        try {
            // getApplicationInfo throws NameNotFoundException when the app is absent. An installed
            // but disabled app also keeps the plain URL.
            if (packageManager.getApplicationInfo(FACEBOOK_PACKAGE, 0).enabled) {
                // The URL is appended as it is, without encoding.
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * The id of the raw resource with this name, 0 when there is none.
     */
    public static int clipResource(Context context, String name) {
        // Returns 0 when no raw resource has this name, so callers must check for 0 before using
        // the id.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
