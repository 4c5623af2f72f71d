// Stand-in for MaterialDrawer (not served by any registry reachable here): the header on top of the drawer list.
package com.mikepenz.materialdrawer;

import android.view.View;

public class AccountHeader {

    private final View view;

    AccountHeader(View view) {
        this.view = view;
    }

    View getView() {
        return view;
    }
}
