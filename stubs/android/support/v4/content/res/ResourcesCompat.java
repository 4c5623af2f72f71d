// Stand-in for the Android support library's ResourcesCompat (not served by any registry reachable here): the framework's font lookup.
package android.support.v4.content.res;

import android.content.Context;
import android.graphics.Typeface;

public class ResourcesCompat {

    public static Typeface getFont(Context context, int id) {
        // Resources.getFont exists only from SDK 26; ResourcesCompat also loads fonts below that.
        return context.getResources().getFont(id);
    }
}
