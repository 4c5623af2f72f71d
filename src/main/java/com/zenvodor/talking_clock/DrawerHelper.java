/*
 * Builds and drives the navigation drawer of the host activity. setUp fetches the toolbar, opens
 * the "language2" preferences and assembles a drawer with share, rate, Facebook page, publisher
 * apps and privacy policy entries, which one click listener tells apart by numeric identifier.
 * Clicks start store, web or in-app activities, and the store links fall back from the market
 * scheme to https when no store app handles the intent. The share entry opens a dialog whose
 * buttons pass a prepared text to the host activity through ShareListener. setUp must run before
 * the other methods can act, since it sets the activity, preferences, listener and drawer that
 * they rely on.
 */
package com.zenvodor.talking_clock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zenvodor.talking_clock.ui.MainActivity;
import com.zenvodor.talking_clock.ui.WebViewActivity;
import com.zenvodor.talking_clock.utilityPackage.AppUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.vipapps.speaking_clock.R;

public class DrawerHelper {

    /**
     * Host activity, set by setUp; showShareDialog returns at once while it is still null.
     */
    private Activity activity;
    /**
     * Built at the end of setUp; closeDrawer checks it for null before use.
     */
    private Drawer drawer;
    /**
     * The "language2" preferences file, opened in setUp and written by setBengali and
     * restartMainActivity.
     */
    private SharedPreferences prefs;
    /**
     * The host activity itself, cast in setUp; the share dialog buttons call it.
     */
    private ShareListener shareListener;

    /**
     * Callbacks the host activity must implement. setUp casts the activity to this type, so an
     * activity that does not implement it raises ClassCastException there.
     */
    public interface ShareListener {

        void shareOnFacebook(String text);

        void shareOnGooglePlus(String text);

        /**
         * Receives the same text as the other two callbacks, plus a subject taken from
         * R.string.label_share_with_friends.
         */
        void shareWithOthers(String text, String subject);

    }

    /**
     * Stores the language choice under "bengali"; apply updates the value in memory at once and
     * writes it to disk later.
     */
    private void setBengali(boolean isBengali) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bengali", isBengali);
        editor.apply();
    }

    /**
     * Clears the "reloaded" flag and relaunches MainActivity. setFlags replaces the flag that
     * addFlags set just before, so the final flags are NEW_TASK with CLEAR_TASK. The current task
     * is cleared and MainActivity starts fresh in a new one.
     */
    private void restartMainActivity() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("reloaded", false);
        editor.apply();
        Intent i = new Intent();
        i.setClass(activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
    }

    /**
     * Wires the drawer to the given activity, which must implement ShareListener and contain a
     * view with id R.id.toolbar. The same activity is kept both as ctx, for use inside the click
     * listener, and as activity, for the rest of the class.
     */
    public void setUp(Activity context) {

        final Context ctx = context;
        shareListener = (ShareListener) context;
        Toolbar mToolbar = (Toolbar) context.findViewById(R.id.toolbar);

        activity = context;
        prefs = activity.getSharedPreferences("language2", Context.MODE_PRIVATE);

        com.mikepenz.materialdrawer.AccountHeader headerResult = new AccountHeaderBuilder().withActivity(activity)
                .withHeaderBackground(R.drawable.headerback).build();

        // Items are told apart by identifier, not by position, so the dividers do not change which
        // branch of the click listener runs. Every item is non-selectable, so a click runs its
        // action without leaving the item highlighted.
        drawer = new DrawerBuilder().withActivity(context).withAccountHeader(headerResult).withToolbar(mToolbar)

                .withTranslucentStatusBar(false)

                .withActionBarDrawerToggleAnimated(false).withActionBarDrawerToggle(true)

                .withSelectedItem(SECONDARY_ITEM_ID).withSelectedItemByPosition(-1)

                .addDrawerItems(new PrimaryDrawerItem().withName(activity.getString(R.string.share)).withIdentifier(SHARE_ITEM_ID)
                                .withIcon(GoogleMaterial.Icon.gmd_share).withSelectable(false),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.rate)).withIdentifier(RATE_ITEM_ID)
                                .withIcon(GoogleMaterial.Icon.gmd_rate_review).withSelectable(false),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.like_fb_page)).withIdentifier(FB_PAGE_ITEM_ID)
                                .withIcon(GoogleMaterial.Icon.gmd_thumb_up).withSelectable(false),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.find_our_apps)).withIdentifier(OTHER_APPS_ITEM_ID)
                                .withIcon(GoogleMaterial.Icon.gmd_android).withSelectable(false),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.privacy_policy)).withIdentifier(PRIVACY_POLICY_ITEM_ID)
                                .withIcon(GoogleMaterial.Icon.gmd_announcement).withSelectable(false)

                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                        // A null item does nothing. Otherwise only the branch whose constant
                        // equals the clicked item's identifier acts.
                        if (drawerItem != null) {

                            // Opens the store listing through the market scheme, and NO_HISTORY
                            // keeps that screen out of the back stack once the user leaves it. If
                            // no app handles market URIs, the same listing opens as an https link
                            // instead.
                            if (drawerItem.getIdentifier() == RATE_ITEM_ID) {
                                try {
                                    Uri uri = Uri.parse("market://details?id=com.example.speaking_clock");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    ctx.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    ctx.startActivity(
                                            new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.speaking_clock")
                                            )
                                    );
                                }
                            }






                            if (drawerItem.getIdentifier() == FB_PAGE_ITEM_ID) {

                                String fcb_url = ctx.getString(R.string.facebook_page);

                                // The URL from R.string.facebook_page goes to
                                // AppUtils.facebookIntent together with the package manager. Any
                                // exception from starting the resulting intent is logged, and the
                                // click does nothing more.
                                Log.e("fb uri", fcb_url);
                                Intent fb_intent = AppUtils.facebookIntent(ctx.getPackageManager(), fcb_url);
                                try {
                                    ctx.startActivity(fb_intent);
                                } catch (Exception e) {
                                    Log.e("facebook_activity", "fb_activity crash");
                                }

                            }







                            // Searches the store by the publisher name held in
                            // R.string.store_name. If no store app is present, it opens the web
                            // search instead.
                            if (drawerItem.getIdentifier() == OTHER_APPS_ITEM_ID) {


                                try {
                                    Uri uri = Uri.parse("market://search?q=pub:" + ctx.getString(R.string.store_name));
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    ctx.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    ctx.startActivity(
                                            new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/search?q=pub:" + ctx.getString(R.string.store_name))
                                            )
                                    );
                                }


                            }






                            if (drawerItem.getIdentifier() == SHARE_ITEM_ID) {
                                showShareDialog(ctx);
                            }

                            // Opens the URL held in R.string.crosspromo_app_url; if no app can
                            // handle it, the exception is caught and nothing happens.
                            if (drawerItem.getIdentifier() == CROSS_PROMO_MODULE_ITEM_ID) {

                                try {
                                    Uri uri = Uri.parse(ctx.getResources().getString(R.string.crosspromo_app_url));
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    ctx.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {

                                }

                            }


                            // Both language entries store the choice first and only then relaunch
                            // MainActivity, so the value is written before the relaunch.
                            if (drawerItem.getIdentifier() == BANGLA_ITEM_ID) {
                                setBengali(true);
                                restartMainActivity();
                            }


                            if (drawerItem.getIdentifier() == HINDI_ITEM_ID) {
                                setBengali(false);
                                restartMainActivity();
                            }



                            else if (drawerItem.getIdentifier() == PRIVACY_POLICY_ITEM_ID){
                                // Opens WebViewActivity inside the app.
                                ctx.startActivity(new Intent(ctx, WebViewActivity.class));
                            }


                        }
                        // Returning false leaves the click unconsumed, so the drawer library
                        // carries on with its default handling after the action.
                        return false;
                    }
                })


                .build();

        // Hides the scrollbar of the list that holds the drawer items.
        drawer.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    /**
     * The click listener compares clicks against these identifiers and picks its action by
     * identifier alone, so each value must stay unique.
     */
    private static final long PRIVACY_POLICY_ITEM_ID = 22L;
    private static final long CROSS_PROMO_MODULE_ITEM_ID = 18L;
    private static final long OTHER_APPS_ITEM_ID = 7L;
    private static final long SECONDARY_ITEM_ID = 55L;
    private static final long SHARE_ITEM_ID = 3L;
    private static final long RATE_ITEM_ID = 6L;
    private static final long FB_PAGE_ITEM_ID = 8L;

    private static final long BANGLA_ITEM_ID = 41L;
    private static final long HINDI_ITEM_ID = 42L;



    /**
     * Does nothing before setUp has built the drawer, or when the drawer is already closed.
     */
    public void closeDrawer() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        }
    }

    /**
     * Shows the share dialog. Its three buttons all pass the same text, the share message followed
     * by the store link, to the host activity through shareListener.
     */
    private void showShareDialog(final Context context) {

        if (activity == null) return;

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_share_dialog);
        if (dialog.getWindow() != null) {
            // A dim amount of 0.90 darkens the content behind the dialog almost to black.
            dialog.getWindow().setDimAmount(0.90f);
        }
        final String text = context.getString(R.string.share_text)
                + "\n" + "http://play.google.com/store/apps/details?id=com.example.speaking_clock";

        // The buttons are looked up in R.layout.custom_share_dialog. If an id is absent there,
        // findViewById returns null and setOnClickListener throws.
        Button shareButton = (Button) dialog.findViewById(R.id.facebook);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.shareOnFacebook(text);
            }
        });



        Button gplus = (Button) dialog.findViewById(R.id.gplus);
        gplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                shareListener.shareOnGooglePlus(text);
            }
        });

        Button shareOthers = (Button) dialog.findViewById(R.id.share_other);
        shareOthers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                shareListener.shareWithOthers(text, context.getString(R.string.label_share_with_friends));
            }
        });

        dialog.show();

    }


}
