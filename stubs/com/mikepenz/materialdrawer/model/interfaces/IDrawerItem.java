// Stand-in for MaterialDrawer (not served by any registry reachable here): a row of the drawer list.
package com.mikepenz.materialdrawer.model.interfaces;

public interface IDrawerItem {

    long getIdentifier();
}
