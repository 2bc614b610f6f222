/*
 * Holds the views of the bottom-menu dialog layout and the dialog builder it shows, while a
 * subclass implements setBuilder to store the builder and bind it; callers get an instance through
 * inflate, which inflates R.layout.dialog_bottom_menu.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.dialog.BottomMenuDialog;

/**
 * Abstract binding for dialog_bottom_menu. A subclass implements setBuilder and the expressions.
 */
public abstract class DialogBottomMenuBinding extends ViewDataBinding {

    public final TextView textMenuButton;

    public final TextView textMenuHeader;

    public final TextView textMenuTitle;

    public final View viewMenuBackground;

    public final View viewMenuDivider;

    public final View viewMenuSeparator;

    public final RecyclerView recyclerMenuItems;

    /**
     * Kept for getBuilder; it stays null until something assigns it, so getBuilder returns null
     * before a builder has been set.
     */
    protected BottomMenuDialog.Builder builder;

    protected DialogBottomMenuBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            TextView textMenuTitle,
            View viewMenuDivider,
            TextView textMenuAction,
            View viewMenuSeparator,
            RecyclerView recyclerMenuItems,
            TextView textMenuHeader,
            View viewMenuBackground
    ) {
        // localFieldCount is the number of observable fields the subclass tracks; the base class
        // sizes its listener slots from it.
        super(bindingComponent, root, localFieldCount);
        this.textMenuTitle = textMenuTitle;
        this.viewMenuDivider = viewMenuDivider;
        // The textMenuAction argument is stored in textMenuButton; the other view arguments are
        // stored under their own names.
        this.textMenuButton = textMenuAction;
        this.viewMenuSeparator = viewMenuSeparator;
        this.recyclerMenuItems = recyclerMenuItems;
        this.textMenuHeader = textMenuHeader;
        this.viewMenuBackground = viewMenuBackground;
    }

    public static DialogBottomMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Delegates to the four-argument form with the default component held by DataBindingUtil.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogBottomMenuBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent,
            Object bindingComponent
    ) {
        // inflateInternal inflates the layout and returns the binding created for it, typed as
        // this abstract class; attachToParent follows the usual LayoutInflater rule.
        return inflateInternal(inflater, R.layout.dialog_bottom_menu, parent, attachToParent, bindingComponent);
    }

    public abstract void setBuilder(BottomMenuDialog.Builder builder);

    public BottomMenuDialog.Builder getBuilder() {
        return builder;
    }
}
