/*
 * Binds an already inflated layout whose root is a RelativeLayout and finds its bottomNavigation
 * child, failing at once if that view is absent.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.RelativeLayout;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendavel.koimeeter.R;

public final class IncludeBinder {
    private final RelativeLayout rootView;

    public final BottomNavigationView bottomNavigation;

    private IncludeBinder(RelativeLayout rootView,
                          BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
    }

    public static IncludeBinder bind(View root) {
        int id;
        // Breaking out of the labelled block skips the return and keeps id set for the error
        // message.
        missingId:
        {
            id = R.id.bottomNavigation;
            BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(root, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            return new IncludeBinder((RelativeLayout) root, bottomNavigation);
        }
        // The resource name of the missing ID is looked up so the thrown exception names the view
        // that could not be found.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
