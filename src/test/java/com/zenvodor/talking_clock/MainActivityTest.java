/*
 * Drives MainActivity under Robolectric and checks what its UI starts: tab switching, drawer rows,
 * the share dialog, a store page named in the launch intent, and the interstitial gate. Started
 * activities are taken one by one from the shadow application through next(). install() registers
 * fake activities in the shadow package manager so the choice between app links and web links can
 * be seen. noStore() also turns on activity checking, so the code under test has to fall back.
 */
package com.zenvodor.talking_clock;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.ui.MainActivity;
import com.zenvodor.talking_clock.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STORE = "play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsEachTabsScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 0 means no click, so this checks the page shown right after setup.
        tab(a, 0, R.id.digital_clock_hour);
        tab(a, R.id.tab_alarms, R.id.fab);
        tab(a, R.id.tab_stopwatch, R.id.stopwatch_view);
        // Going back to the clock tab checks switching back, not only the first state.
        tab(a, R.id.tab_clock, R.id.digital_clock_hour);
    }

    @Test
    public void drawerItemsOpenTheirPages() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activity checking is off at this point, so the market: link is started even though
        // nothing resolves it.
        assertEquals("market://details?id=com.example.speaking_clock", drawer(a, R.string.rate).getDataString());
        assertEquals(a.getString(R.string.facebook_page), drawer(a, R.string.like_fb_page).getDataString());
        assertEquals("market://search?q=pub:Talking Clock", drawer(a, R.string.find_our_apps).getDataString());
        // Privacy goes through WebViewActivity; building it from the captured intent shows which
        // asset page it loads.
        Intent privacy = drawer(a, R.string.privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // A first byte above 0 shows the asset opens and has content, since read() gives -1 at end
        // of stream.
        assertTrue(web.getAssets().open("privacy_policy.html").read() > 0);
    }

    @Test
    public void shareDialogSharesTextAndStoreLink() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The share row shows a dialog instead of starting an activity, so drawer() gets null from
        // next().
        assertNull(drawer(a, R.string.share));
        Dialog d = ShadowDialog.getLatestDialog();
        // Expected share body: the share text, a newline, then the http store link for the
        // package.
        String text = a.getString(R.string.share_text) + "\nhttp://" + STORE + "com.example.speaking_clock";
        d.findViewById(R.id.gplus).performClick();
        // The started intent carries the real ACTION_SEND intent in EXTRA_INTENT, as a chooser
        // does.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.share_other).performClick();
        send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(a.getString(R.string.label_share_with_friends), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Once a plain-text send activity exists in that package, the button targets it directly
        // and no wrapper intent is used.
        install("com.facebook.katana", Intent.ACTION_SEND, null);
        d.findViewById(R.id.facebook).performClick();
        send = next();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookAppAndNoStoreApp() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        install("com.facebook.katana", Intent.ACTION_SEND, null);
        // With that package installed, the page row switches to the app's own link form, which
        // wraps the page URL.
        assertEquals("fb://facewebmodal/f?href=" + a.getString(R.string.facebook_page),
                drawer(a, R.string.like_fb_page).getDataString());
        // From here market: intents no longer resolve, so both store rows must give https links.
        noStore();
        assertEquals("https://" + STORE + "com.example.speaking_clock", drawer(a, R.string.rate).getDataString());
        assertEquals("https://play.google.com/store/search?q=pub:Talking Clock",
                drawer(a, R.string.find_our_apps).getDataString());
    }

    @Test
    public void pushExtraOpensThatStorePage() throws Exception {
        // Extra key "1" holding a package name makes the activity open that package's store page
        // while starting.
        Intent push = new Intent(app, MainActivity.class).putExtra("1", "org.some.app");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        assertEquals("market://details?id=org.some.app", next().getDataString());
        noStore();
        // The same intent after noStore() must take the https form.
        Robolectric.buildActivity(MainActivity.class, push).setup();
        assertEquals("https://" + STORE + "org.some.app", next().getDataString());
    }

    @Test
    public void adsCountScreensAndShowOnlyWhileResumed() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // setup() alone records one banner showing in the "myprefs6" preferences.
        assertEquals(1, app.getSharedPreferences("myprefs6", 0).getInt("banner_count", 0));
        // The interstitial can show repeatedly while resumed, is refused while paused, and is
        // refused again after finish() even though the activity was resumed.
        assertTrue(a.showInterstitial());
        assertTrue(a.showInterstitial());
        c.pause();
        assertFalse(a.showInterstitial());
        c.resume();
        a.finish();
        assertFalse(a.showInterstitial());
    }

    /**
     * Clicks the tab unless it is 0, then requires exactly three pages, where a page is visible
     * exactly when it contains view. Comparing the two booleans fails both when the wanted page is
     * hidden and when another page shows.
     */
    private void tab(MainActivity a, int tab, int view) {
        if (tab != 0) {
            a.findViewById(tab).performClick();
        }
        ViewGroup container = a.findViewById(R.id.container);
        assertEquals(3, container.getChildCount());
        for (int i = 0; i < 3; i++) {
            View child = container.getChildAt(i);
            assertEquals(child.findViewById(view) != null, child.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void backClosesTheOpenDrawer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog d = openDrawer(a);
        a.onBackPressed();
        // Back must dismiss the drawer dialog that openDrawer left showing.
        assertFalse(d.isShowing());
    }

    /** Opens the drawer with the toolbar's navigation button. */
    private static Dialog openDrawer(MainActivity a) {
        // The navigation button is found as an ImageButton child of the toolbar, and every such
        // child is clicked.
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer is a Dialog here, so the newest dialog must be showing after the click.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Opens the drawer and taps the row with that name. */
    private Intent drawer(MainActivity a, int name) {
        Dialog d = openDrawer(a);
        // The list is the first child of the dialog's content view; rows are made fresh from the
        // adapter and matched against the string resource text.
        ListView list = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(a.getString(name))) {
                // A freshly made row is enough for the item listener, which acts on the position
                // i.
                list.performItemClick(row, i, rows.getItemId(i));
            }
        }
        // Every row tap must close the drawer before its intent is read.
        assertFalse(d.isShowing());
        return next();
    }

    private Intent next() {
        // Each call consumes one started intent, so tests read them in launch order and get null
        // when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(String pkg, String action, String scheme) throws Exception {
        // Registers a fake pkg.Main activity answering the action, with either a URI scheme or,
        // when scheme is null, text/plain data.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity intents only match filters that include CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType("text/plain");
        }
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Only a browser answers: market: links find no activity. */
    private void noStore() throws Exception {
        install("org.browser", Intent.ACTION_VIEW, "https");
        // With checking on, startActivity throws ActivityNotFoundException for any intent that no
        // registered activity resolves.
        shadowOf(app).checkActivities(true);
    }
}
