// Stand-in for the Android support library's FragmentTransaction (not served by any registry reachable here): fragment changes run together on commit.
package android.support.v4.app;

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

    public FragmentTransaction replace(final int containerId, final Fragment fragment, final String tag) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.replace(containerId, fragment, tag);
            }
        });
        return this;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        return replace(containerId, fragment, null);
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

    /** Runs the changes now, in order. */
    public void commit() {
        for (Runnable op : ops) op.run();
    }
}
