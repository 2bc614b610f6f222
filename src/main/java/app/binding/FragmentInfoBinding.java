package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendavel.koimeeter.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the info fragment: the root ConstraintLayout, an image, the title text and the
 * version text.
 */
public final class FragmentInfoBinding {
    public final ImageView imageView;
    private final ConstraintLayout rootView;
    public final TextView titleText;
    public final TextView version;

    private FragmentInfoBinding(ConstraintLayout constraintLayout, ImageView imageView, TextView textView, TextView textView2) {
        this.rootView = constraintLayout;
        this.imageView = imageView;
        this.titleText = textView;
        this.version = textView2;
    }

    public static FragmentInfoBinding bind(View view) {
        // n tracks the id being looked up, so the exception below names the first view that is
        // missing.
        int n = R.id.imageView6;
        ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, R.id.imageView6);
        if (imageView != null) {
            n = R.id.textView3;
            TextView textView = (TextView)ViewBindings.findChildViewById(view, R.id.textView3);
            if (textView != null) {
                n = R.id.version;
                TextView textView2 = (TextView)ViewBindings.findChildViewById(view, R.id.version);
                if (textView2 != null) {
                    // The root must be a ConstraintLayout, or this cast throws ClassCastException.
                    return new FragmentInfoBinding((ConstraintLayout)view, imageView, textView, textView2);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(n);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static FragmentInfoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl) {
        // Inflates unattached so bind runs on the new view itself, while viewGroup still supplies
        // layout parameters. Attaching with bl true then needs a non-null viewGroup.
        View view = layoutInflater.inflate(R.layout.fragment_info, viewGroup, false);
        if (bl) {
            viewGroup.addView(view);
        }
        return FragmentInfoBinding.bind(view);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
