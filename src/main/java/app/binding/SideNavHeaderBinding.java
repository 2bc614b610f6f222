package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.contacts.AppPreferences;
import com.zendavel.koimeeter.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base binding for the side navigation header. The concrete subclass supplies setAppPreferences.
 */
public abstract class SideNavHeaderBinding extends ViewDataBinding {

    public final AppCompatImageView iconImage;
    public final TextView displayNameText;
    public final TextView emailText;
    public final CircleImageView avatarImage;

    protected AppPreferences appPreferences;

    protected SideNavHeaderBinding(Object object, View root, int localLayoutId, AppCompatImageView iconImage, TextView displayNameText, TextView emailText, CircleImageView circleImageView) {
        super(object, root, localLayoutId);
        this.iconImage = iconImage;
        this.displayNameText = displayNameText;
        this.emailText = emailText;
        avatarImage = circleImageView;
    }

    /**
     * Despite its name, this binds an already inflated root with the default component and does
     * not inflate anything.
     */
    public static SideNavHeaderBinding inflate(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SideNavHeaderBinding bind(View root, Object object) {
        // The cast holds only if root was laid out from side_nav_header.
        return (SideNavHeaderBinding) ViewDataBinding.bind(object, root, R.layout.side_nav_header);
    }

    /**
     * appPreferences holds the value that the subclass binds into the header views.
     */
    public abstract void setAppPreferences(AppPreferences appPreferences);
}
