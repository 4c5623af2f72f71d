// Stand-in for MaterialDrawer's Google Material icon font (not served by any registry reachable here):
// the icon names only; no font is drawn.
package com.mikepenz.google_material_typeface_library;

import com.mikepenz.iconics.typeface.IIcon;

public class GoogleMaterial {

    public enum Icon implements IIcon {
        gmd_share, gmd_rate_review, gmd_thumb_up, gmd_android, gmd_announcement
    }
}
