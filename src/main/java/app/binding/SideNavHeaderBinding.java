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
 * Base binding for the side navigation header. The concrete subclass supplies setPrefMgr.
 */
public abstract class SideNavHeaderBinding extends ViewDataBinding {

    public final AppCompatImageView btnLogout;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final CircleImageView avatarImage;

    protected AppPreferences prefMgr;

    protected SideNavHeaderBinding(Object object, View root, int localLayoutId, AppCompatImageView iconImage, TextView displayNameText, TextView emailText, CircleImageView circleImageView) {
        super(object, root, localLayoutId);
        this.btnLogout = iconImage;
        this.primaryText = displayNameText;
        this.secondaryText = emailText;
        avatarImage = circleImageView;
    }

    /**
     * Binds an already inflated root with the default component; it inflates nothing.
     */
    public static SideNavHeaderBinding bind(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SideNavHeaderBinding bind(View root, Object object) {
        // The cast holds only if root was laid out from side_nav_header.
        return (SideNavHeaderBinding) ViewDataBinding.bind(object, root, R.layout.side_nav_header);
    }

    /**
     * prefMgr holds the value that the subclass binds into the header views.
     */
    public abstract void setPrefMgr(AppPreferences prefMgr);
}
