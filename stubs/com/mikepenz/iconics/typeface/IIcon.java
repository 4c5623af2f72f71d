// Stand-in for Android-Iconics' IIcon (not served by any registry reachable here): an icon of an icon font.
package com.mikepenz.iconics.typeface;

public interface IIcon {
}
