/*
 * Sets up the main screen: the toolbar, the notification channel, the drawer and three tab
 * fragments, then calls openPushTarget once the tabs exist. All three fragments are added to one
 * container at start and switched by hiding and showing, never by replacing, so each keeps its
 * state while hidden. The drawer's share callbacks all go through share, which aims the text at
 * one app's package when that app can take it and otherwise falls back to the system chooser.
 */
package com.zenvodor.talking_clock.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zenvodor.talking_clock.DrawerHelper;
import com.vipapps.speaking_clock.R;

/**
 * The start: a toolbar with the drawer and three tabs, Clock, Alarms and Stopwatch.
 */
public class MainActivity extends BaseActivity implements DrawerHelper.ShareListener {

    /**
     * Created by createNotificationChannel; a notification must be posted with this same id to
     * land in this channel.
     */
    private static final String CHANNEL_ID = "channel_id";
    /**
     * Passed to setPackage so the send intent resolves only to this app.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    private DrawerHelper drawerHelper;
    /** Clock, Alarms and Stopwatch: made once and kept attached, so a hidden tab keeps running. */
    private Fragment[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        createNotificationChannel();

        drawerHelper = new DrawerHelper();
        drawerHelper.setUp(this);

        // The array order is relied on below: index 0, 1 and 2 are shown by the tab_clock,
        // tab_alarms and tab_stopwatch buttons.
        tabs = new Fragment[]{new ClockFragment(), new AlarmListFragment(), new StopwatchFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            // All three fragments sit in the same container and would draw over one another, which
            // is why showTab hides every tab but one.
            transaction.add(R.id.container, tab, null);
        }
        transaction.commit();
        findViewById(R.id.tab_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tabs[0]);
            }
        });
        findViewById(R.id.tab_alarms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tabs[1]);
            }
        });
        findViewById(R.id.tab_stopwatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tabs[2]);
            }
        });
        // This second transaction is queued after the add transaction, so its hides and shows act
        // on fragments that are already added.
        showTab(tabs[0]);

        openPushTarget();
    }

    /** Shows the chosen tab and hides the other two. */
    private void showTab(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            // Compared by reference; a fragment that is not in tabs would leave all three hidden.
            if (tab == fragment) {
                transaction.show(tab);
            } else {
                transaction.hide(tab);
            }
        }
        transaction.commit();
    }

    /**
     * The channel that TalkingIntentService and StopwatchFragment post to.
     */
    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26; older versions post without a channel.
        // Creating a channel again with the same id on a later onCreate does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is closed, and the default back handling then still runs in the same press.
        drawerHelper.closeDrawer();
        super.onBackPressed();
    }

    /**
     * The app has no purchase, so it is never ad-free.
     */
    @Override
    public boolean isAdFree() {
        return false;
    }

    @Override
    public void shareOnFacebook(String text) {
        share(text, null, FACEBOOK_PACKAGE);
    }

    @Override
    public void shareOnGooglePlus(String text) {
        share(text, null, GOOGLE_PLUS_PACKAGE);
    }

    @Override
    public void shareWithOthers(String text, String subject) {
        share(text, subject, null);
    }

    /**
     * Sends the text to the given app, or through a chooser when no app is given or it is not
     * installed.
     */
    private void share(String text, String subject, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (packageName != null) {
            // With a package set, resolveActivity finds only that app, and returns null when it is
            // not installed or cannot take text/plain.
            intent.setPackage(packageName);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return;
            }
            // The package is cleared so the chooser lists every app that can take the text, e.g.
            // shareOnFacebook with Facebook absent ends up here.
            intent.setPackage(null);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
