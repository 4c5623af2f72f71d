// Stand-in for the Android support library's Fragment (not served by any registry reachable here): a part of a FragmentActivity's screen.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity host;
    View view;
    int containerId;
    String tag;
    private Bundle arguments;
    private Fragment target;

    public Context getContext() {
        return host;
    }

    public FragmentActivity getActivity() {
        return host;
    }

    /** The host's manager, or null while not attached. */
    public FragmentManager getFragmentManager() {
        return host == null ? null : host.getSupportFragmentManager();
    }

    public Resources getResources() {
        return host.getResources();
    }

    public String getString(int resId) {
        return host.getString(resId);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Fragment getTargetFragment() {
        return target;
    }

    /**
     * This stub drops the request code, unlike the support library's Fragment, which keeps it for
     * getTargetRequestCode.
     */
    public void setTargetFragment(Fragment fragment, int requestCode) {
        target = fragment;
    }

    public View getView() {
        return view;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        host.requestPermissions(this, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Puts the fragment's view into its container, if it has one. */
    void createView() {
        if (containerId == 0) return;
        // A container id missing from the layout ends in a NullPointerException here, where the
        // support library throws IllegalArgumentException.
        ViewGroup container = (ViewGroup) host.findViewById(containerId);
        view = onCreateView(LayoutInflater.from(host), container, null);
        if (view != null) container.addView(view);
    }

    void destroyView() {
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }
}
