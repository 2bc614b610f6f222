// Stand-in for the support library's AppCompatEditText (com.android.support:appcompat-v7), which
// no registry reachable here serves. MaterialEditText (com.rengwuxian.materialedittext 2.1.4) is
// built against it; an Android build rewrites that reference to androidx (Jetifier), and this
// class does the same by being the androidx AppCompatEditText under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
