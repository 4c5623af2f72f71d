// Stand-in for the Android design library's FloatingActionButton (not served by any registry reachable here): a framework ImageButton.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public static final int SIZE_AUTO = -1;
    private int size = SIZE_AUTO;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the size; the button is drawn as its layout says. */
    public void setSize(int size) {
        this.size = size;
    }
}
