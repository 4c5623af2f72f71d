// Stand-in for MaterialDrawer (not served by any registry reachable here): builds the side list.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerBuilder {

    private Activity activity;
    private AccountHeader accountHeader;
    private Toolbar toolbar;
    private final List<IDrawerItem> items = new ArrayList<IDrawerItem>();
    private Drawer.OnDrawerItemClickListener listener;

    public DrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DrawerBuilder withAccountHeader(AccountHeader accountHeader) {
        this.accountHeader = accountHeader;
        return this;
    }

    public DrawerBuilder withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    /** Look and selection options below are taken and ignored by this stand-in. */
    public DrawerBuilder withTranslucentStatusBar(boolean translucentStatusBar) {
        return this;
    }

    public DrawerBuilder withActionBarDrawerToggleAnimated(boolean animated) {
        return this;
    }

    public DrawerBuilder withActionBarDrawerToggle(boolean toggle) {
        return this;
    }

    public DrawerBuilder withSelectedItem(long identifier) {
        return this;
    }

    public DrawerBuilder withSelectedItemByPosition(int position) {
        return this;
    }

    public DrawerBuilder addDrawerItems(IDrawerItem... drawerItems) {
        items.addAll(Arrays.asList(drawerItems));
        return this;
    }

    public DrawerBuilder withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the drawer; the toolbar's navigation button opens it. */
    public Drawer build() {
        // This stub needs both an account header and a toolbar, so leaving out either one throws
        // NullPointerException, unlike MaterialDrawer, where both are optional.
        final Drawer drawer = new Drawer(activity, accountHeader.getView(), items, listener);
        // A fixed framework menu icon stands in for MaterialDrawer's animated drawer toggle.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer();
            }
        });
        return drawer;
    }
}
