// Stand-in for the androidx.databinding runtime (not served by any registry here).
// Binding conversions; the app uses the one that turns a color int into a Drawable.
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {

    private Converters() {
    }

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
