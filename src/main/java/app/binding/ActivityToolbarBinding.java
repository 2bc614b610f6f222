/*
 * Wraps an inflated activity_toolbar tree so callers reach its root LinearLayout and its toolbar
 * as fields instead of by lookup. Both inflate overloads end in bind, which finds the toolbar
 * under the given root, fails fast when it is absent, and casts the root to LinearLayout, so a
 * layout whose root is another view type throws ClassCastException there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendavel.koimeeter.R;

/**
 * View binding for activity_toolbar, LoginActivity's layout: the toolbar above the login nav
 * host.
 */
public final class ActivityToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so every instance comes from bind after the toolbar has been found.
     */
    private ActivityToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the caller adds the root to a window or container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding afterwards keeps root as the layout's own root, which
        // bind needs; with attachToParent true a null parent makes addView throw
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the toolbar is missing. */
    @NonNull
    public static ActivityToolbarBinding bind(@NonNull View rootView) {
        // Searches the descendants of rootView for the id.
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            String missingId = rootView.getResources().getResourceName(R.id.toolbar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ActivityToolbarBinding((LinearLayout) rootView, toolbar);
    }
}
