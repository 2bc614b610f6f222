/*
 * Inflates or wraps the calling layout and exposes its root FrameLayout. Both inflate overloads
 * end in bind, which only casts the root, so the layout's top view must be a FrameLayout or bind
 * throws ClassCastException.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendavel.koimeeter.R;

/**
 * View binding for activity_calling, CallingActivity's layout: only the host of
 * calling_navigation_graph, which CallingActivity finds by its id.
 */
public final class CallingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private CallingBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CallingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told never to attach, and the root is added by hand below, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_calling, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallingBinding bind(@NonNull View rootView) {
        return new CallingBinding((FrameLayout) rootView);
    }
}
