/*
 * Creates two instances of each widget provider through the shadow AppWidgetManager. It checks
 * that tapping the clock view in each one starts MainActivity, and that the app language string is
 * en.
 */
package com.zenvodor.talking_clock;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.ui.MainActivity;
import com.zenvodor.talking_clock.widget.ClockWidget;
import com.zenvodor.talking_clock.widget.ClockWidgetDigital;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyWidgetShowsItsClockAndTapOpensMainActivity() {
        check(ClockWidget.class, R.layout.clock_widget, R.id.analog_clock);
        check(ClockWidgetDigital.class, R.layout.clock_widget_digital, R.id.digital_clock);
        assertEquals("en", app.getString(R.string.app_language));
    }

    private void check(Class<? extends AppWidgetProvider> provider, int layout, int clock) {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // Makes every update build new views from the provider's RemoteViews instead of reapplying
        // them to old ones.
        manager.setAlwaysRecreateViewsDuringUpdate(true);
        for (int id : manager.createWidgets(provider, layout, 2)) {
            // The click fires the intent the provider attached to the clock view; each widget's
            // start is read right away, one intent per tap.
            manager.getViewFor(id).findViewById(clock).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
