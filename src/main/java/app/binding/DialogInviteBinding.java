package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.koimeeter.R;

import invite.ContactsViewModel;

/**
 * Base binding for R.layout.dialog_invite, holding the header icons, search view and list.
 * rootLayout is whatever view the subclass passes in and need not be the inflated root.
 */
public abstract class DialogInviteBinding extends ViewDataBinding {
    public final ImageView iconFirst;
    public final ConstraintLayout rootLayout;
    public final SearchView searchView;
    public final ImageView iconSecond;
    public final RecyclerView recyclerView;
    protected ContactsViewModel mViewModel;

    /**
     * Parameter order fixes the view-to-field mapping that subclasses rely on.
     */
    protected DialogInviteBinding(Object bindingComponent, View root, int id, ConstraintLayout rootLayout, ImageView iconFirst, ImageView iconSecond, RecyclerView recyclerView, SearchView searchView) {
        super(bindingComponent, root, id);
        this.rootLayout = rootLayout;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.recyclerView = recyclerView;
        this.searchView = searchView;
    }

    @NonNull
    public static DialogInviteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {

        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogInviteBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (DialogInviteBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_invite, root, attachToRoot, bindingComponent);
    }

    public abstract void setViewModel(@Nullable ContactsViewModel ViewModel);
}
