// Stand-in for the Android support library's FragmentActivity (not served by any registry reachable here): an Activity that hosts Fragments.
package android.support.v4.app;

import android.app.Activity;
import android.util.SparseArray;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);
    private final SparseArray<Fragment> permissionRequests = new SparseArray<Fragment>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.setResumed(true);
    }

    @Override
    protected void onPause() {
        fragments.setResumed(false);
        super.onPause();
    }

    void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // Keyed by code alone; the support library also encodes the requesting fragment.
        permissionRequests.put(requestCode, fragment);
        requestPermissions(permissions, requestCode);
    }

    /** Hands the result to the fragment that asked with this request code. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = permissionRequests.get(requestCode);
        permissionRequests.remove(requestCode);
        if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
