/*
 * Abstract data-binding base for one item_bottom_menu row. It holds the row's number, its text and
 * the BottomMenuDialog that owns it. A concrete subclass stores these through the abstract
 * setters, and the getters return whatever was last stored, or null before any setter runs. The
 * inflate methods build the row from the layout, either alone or under a parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.dialog.BottomMenuDialog;

public abstract class BottomMenuItemBinding extends ViewDataBinding {
    protected Integer mNumber;
    protected String mText;
    protected BottomMenuDialog mDialog;

    protected BottomMenuItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static BottomMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BottomMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal picks the binding class mapped to item_bottom_menu; this cast holds only
        // if that class extends this one.
        return (BottomMenuItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_bottom_menu, root, attachToRoot, component);
    }

    /**
     * Implementations store the value in the matching protected field so the getters below can
     * return it.
     */
    public abstract void setNumber(@Nullable Integer Number);

    public abstract void setText(@Nullable String Text);

    public abstract void setDialog(@Nullable BottomMenuDialog Dialog);

    @Nullable
    public Integer getNumber() {
        return mNumber;
    }

    @Nullable
    public String getText() {
        return mText;
    }

    @Nullable
    public BottomMenuDialog getDialog() {
        return mDialog;
    }
}
