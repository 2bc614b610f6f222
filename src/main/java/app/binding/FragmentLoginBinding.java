/*
 * Wraps the login layout for view binding: a ConstraintLayout root that holds one WebView, found
 * by id at bind time. bind fails at once with a NullPointerException naming the missing id.
 * inflate inflates the layout without attaching it, adds it to the container if asked, and then
 * binds it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zendavel.koimeeter.R;

public final class FragmentLoginBinding {
    private final ConstraintLayout rootView;

    public final WebView webView;

    private FragmentLoginBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public static FragmentLoginBinding bind(View rootView) {
        // A missing WebView throws with the resource name in the message, so no partly filled
        // binding is returned.
        WebView webView = ViewBindings.findChildViewById(rootView, R.id.webView);
        if (webView == null) {
            String name = rootView.getResources().getResourceName(R.id.webView);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        // The cast requires the view passed in to be the layout's ConstraintLayout root.
        return new FragmentLoginBinding((ConstraintLayout) rootView, webView);
    }

    public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflates with attachToRoot false so that the layout root itself is returned, not the
        // container. container must be non-null when attachToRoot is true.
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        if (attachToRoot) {
            container.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
