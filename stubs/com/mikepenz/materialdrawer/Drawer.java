// Stand-in for MaterialDrawer (not served by any registry reachable here): the side list, a ListView shown in a
// framework Dialog at the window's start edge.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

public class Drawer {

    public interface OnDrawerItemClickListener {
        /** Returns true to keep the drawer open. */
        boolean onItemClick(View view, int position, IDrawerItem drawerItem);
    }

    private final Dialog dialog;
    private final ListView list;

    Drawer(Activity activity, View header, List<IDrawerItem> items, final OnDrawerItemClickListener listener) {
        list = new ListView(activity);
        list.setDivider(null);
        list.addHeaderView(header, null, false);
        list.setAdapter(new ArrayAdapter<IDrawerItem>(activity, 0, items) {
            @Override
            public boolean isEnabled(int position) {
                return getItem(position) instanceof PrimaryDrawerItem;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                IDrawerItem item = getItem(position);
                // Only the name is drawn; an icon set on a PrimaryDrawerItem is not shown here,
                // unlike MaterialDrawer, which draws it beside the name.
                if (item instanceof PrimaryDrawerItem) {
                    TextView row = (TextView) LayoutInflater.from(getContext())
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                    row.setText(((PrimaryDrawerItem) item).getName());
                    return row;
                }
                View line = new View(getContext());
                line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                line.setBackgroundColor(Color.LTGRAY);
                return line;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!listener.onItemClick(view, position, (IDrawerItem) parent.getItemAtPosition(position))) {
                    closeDrawer();
                }
            }
        });
        // The list opens as a dialog window 280 dp wide at the start edge, not as a drawer sliding
        // out of the activity's layout as in MaterialDrawer, so it has no swipe gesture.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(list);
        dialog.getWindow().setGravity(Gravity.START);
        dialog.getWindow().setLayout((int) (280 * activity.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The drawer's list (a ListView in this stand-in). */
    public ListView getRecyclerView() {
        return list;
    }

    public boolean isDrawerOpen() {
        return dialog.isShowing();
    }

    public void openDrawer() {
        dialog.show();
    }

    public void closeDrawer() {
        dialog.dismiss();
    }
}
