// Stand-in for the Android support library's FragmentTransaction (not served by any registry reachable here): fragment changes run together on commit.
package android.support.v4.app;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(final int containerId, final Fragment fragment, final String tag) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.add(containerId, fragment, tag);
            }
        });
        return this;
    }

    /** Adds a fragment that has no container view (a dialog). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction remove(final Fragment fragment) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.remove(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        return setVisibility(fragment, View.VISIBLE);
    }

    public FragmentTransaction hide(Fragment fragment) {
        return setVisibility(fragment, View.GONE);
    }

    private FragmentTransaction setVisibility(final Fragment fragment, final int visibility) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                if (fragment.view != null) fragment.view.setVisibility(visibility);
            }
        });
        return this;
    }

    /** Runs the changes now, in order. */
    public void commit() {
        // Runs at once, unlike the support library, whose commit is scheduled for later on the
        // main thread.
        for (Runnable op : ops) op.run();
    }
}
