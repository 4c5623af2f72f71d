/*
 * Builds MainActivity through Robolectric's full setup and prints the toolbar title and the three
 * tab labels. It then walks the container's view tree depth first and prints each visible,
 * non-empty text. Nothing is asserted, so the output is only for reading.
 */
package com.zenvodor.talking_clock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what MainActivity's screen shows:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Tabs: " + text(activity.findViewById(R.id.tab_clock)) + " | "
                + text(activity.findViewById(R.id.tab_alarms)) + " | " + text(activity.findViewById(R.id.tab_stopwatch)));
        System.out.println("Clock tab:");
        print(activity.findViewById(R.id.container));
    }

    private static String text(View view) {
        // The cast is unchecked: a view that is not a TextView throws ClassCastException, and an
        // id missing from the layout gives null and then a NullPointerException.
        return ((TextView) view).getText().toString();
    }

    private static void print(View view) {
        // Returning here also skips every descendant of a hidden or gone view, which is how the
        // tab pages not on show are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons pass this test too, since Button extends TextView; empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + text(view));
        }
        if (view instanceof ViewGroup) {
            // Recurses in child order, so lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
