// Stand-in for the Android support library's FragmentManager (not served by any registry reachable here): the fragments of one FragmentActivity.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<Fragment>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) return fragment;
        }
        return null;
    }

    void add(int containerId, Fragment fragment, String tag) {
        fragment.host = activity;
        fragment.containerId = containerId;
        fragment.tag = tag;
        // Adding the same fragment twice appends it again in this stub, unlike the support
        // library, which throws IllegalStateException.
        added.add(fragment);
        fragment.onCreate(null);
        fragment.createView();
        if (resumed) fragment.onResume();
    }

    void remove(Fragment fragment) {
        if (!added.remove(fragment)) return;
        if (resumed) fragment.onPause();
        fragment.destroyView();
        fragment.host = null;
    }

    /** Resumes or pauses the added fragments with the activity. */
    void setResumed(boolean resumed) {
        this.resumed = resumed;
        for (Fragment fragment : new ArrayList<Fragment>(added)) {
            if (resumed) fragment.onResume();
            else fragment.onPause();
        }
    }
}
