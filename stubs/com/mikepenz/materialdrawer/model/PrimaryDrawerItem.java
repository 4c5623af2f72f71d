// Stand-in for MaterialDrawer (not served by any registry reachable here): a row with a name, an identifier and an icon.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {

    private String name;
    private long identifier = -1;
    private IIcon icon;

    public PrimaryDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public PrimaryDrawerItem withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public PrimaryDrawerItem withIcon(IIcon icon) {
        this.icon = icon;
        return this;
    }

    /** Taken and ignored: this stand-in keeps no selection. */
    public PrimaryDrawerItem withSelectable(boolean selectable) {
        return this;
    }

    public String getName() {
        return name;
    }

    public IIcon getIcon() {
        return icon;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }
}
