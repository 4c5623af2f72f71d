// Stand-in for MaterialDrawer (not served by any registry reachable here): builds the drawer's header image.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

public class AccountHeaderBuilder {

    private Activity activity;
    private int headerBackground;

    public AccountHeaderBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** A drawable resource shown as the header. */
    public AccountHeaderBuilder withHeaderBackground(int headerBackground) {
        this.headerBackground = headerBackground;
        return this;
    }

    public AccountHeader build() {
        ImageView image = new ImageView(activity);
        image.setImageResource(headerBackground);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (160 * activity.getResources().getDisplayMetrics().density)));
        return new AccountHeader(image);
    }
}
