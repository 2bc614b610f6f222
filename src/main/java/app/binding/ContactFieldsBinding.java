/*
 * Declares the views and variables of the customize-name layout for a concrete data binding to
 * fill and bind. Inflation goes through ViewDataBinding.inflateInternal, which builds whichever
 * binding class the data binding runtime pairs with fragment_customize_name. The two setters are
 * abstract; the getters return the protected fields mBuilder and mViewModel, so they depend on the
 * implementations assigning them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.main2.CustomizeNameViewModel;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zendavel.koimeeter.R;
import common.AvatarHolder;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base binding for fragment_customize_name: the contact's avatar, the name field, the KoiCode
 * field and their two labels, bound to a CustomizeNameViewModel. builder is the AvatarHolder the
 * screen hands in; the subclass only stores it.
 */
public abstract class ContactFieldsBinding extends ViewDataBinding {
    @NonNull
    public final MaterialEditText nameField;
    @NonNull
    public final MaterialEditText koiCodeEditText;
    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final TextView textView4;
    @NonNull
    public final TextView textView5;

    /**
     * Null until setBuilder runs, and getBuilder returns null until then.
     */
    protected AvatarHolder mBuilder;

    /**
     * Null until setViewModel runs; getViewModel returns null before that.
     */
    protected CustomizeNameViewModel mViewModel;

    /**
     * localFieldCount, passed through to ViewDataBinding, is how many observable fields the
     * concrete binding tracks; the views arrive already found and are only stored.
     */
    protected ContactFieldsBinding(Object bindingComponent, View root, int localFieldCount,
            MaterialEditText nameField, MaterialEditText koiCodeEditText, CircleImageView avatarImage,
            TextView textView4, TextView textView5) {
        super(bindingComponent, root, localFieldCount);
        this.nameField = nameField;
        this.koiCodeEditText = koiCodeEditText;
        this.avatarImage = avatarImage;
        this.textView4 = textView4;
        this.textView5 = textView5;
    }

    @NonNull
    public static ContactFieldsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent, which stays null unless one was set
        // with DataBindingUtil.setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContactFieldsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The returned object is the subclass the runtime maps to this layout; its constructor
        // does the view lookup.
        return inflateInternal(inflater, R.layout.fragment_customize_name, root, attachToRoot, component);
    }

    public abstract void setBuilder(@Nullable AvatarHolder builder);

    public abstract void setViewModel(@Nullable CustomizeNameViewModel viewModel);

    /**
     * The AvatarHolder last passed to setBuilder, or null.
     */
    @Nullable
    public AvatarHolder getBuilder() {
        return mBuilder;
    }

    @Nullable
    public CustomizeNameViewModel getViewModel() {
        return mViewModel;
    }
}
