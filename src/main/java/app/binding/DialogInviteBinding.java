/*
 * Abstract data-binding base for the invite dialog layout: it keeps the bound views as public
 * final fields and holds the InviteViewModel that subclasses store. inflate passes the default
 * binding component to inflateInternal. ViewDataBinding.inflateInternal then builds the binding
 * for R.layout.dialog_invite, and the result is cast to this type.
 */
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

import invite.InviteViewModel;

/**
 * Base binding for R.layout.dialog_invite, holding the header icons (send and cancel), search
 * view and list (contactsList).
 * rootLayout is whatever view the subclass passes in and need not be the inflated root.
 */
public abstract class DialogInviteBinding extends ViewDataBinding {
    public final ImageView sendBtn;
    public final ConstraintLayout rootLayout;
    public final SearchView searchView;
    public final ImageView cancelBtn;
    public final RecyclerView contactsList;
    protected InviteViewModel mViewModel;

    /**
     * Parameter names differ from the fields: iconFirst becomes sendBtn and iconSecond becomes
     * cancelBtn. id is the number of observed slots passed to ViewDataBinding.
     */
    protected DialogInviteBinding(Object bindingComponent, View root, int id, ConstraintLayout rootLayout, ImageView iconFirst, ImageView iconSecond, RecyclerView recyclerView, SearchView searchView) {
        super(bindingComponent, root, id);
        this.rootLayout = rootLayout;
        this.sendBtn = iconFirst;
        this.cancelBtn = iconSecond;
        this.contactsList = recyclerView;
        this.searchView = searchView;
    }

    @NonNull
    public static DialogInviteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {

        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogInviteBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the binding built for this layout is not a
        // DialogInviteBinding.
        return (DialogInviteBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_invite, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations must store the value in mViewModel for getViewModel to return it.
     */
    public abstract void setViewModel(@Nullable InviteViewModel ViewModel);

    @Nullable
    public InviteViewModel getViewModel() {
        // Null until setViewModel has stored a value.
        return mViewModel;
    }
}
