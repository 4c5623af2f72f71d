// Stand-in for MaterialDrawer (not served by any registry reachable here): a thin line between rows.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DividerDrawerItem implements IDrawerItem {

    @Override
    public long getIdentifier() {
        return -1;
    }
}
