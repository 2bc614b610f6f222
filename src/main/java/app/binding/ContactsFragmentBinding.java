/*
 * Declares the views and the ContactsViewModel slot of the contacts screen, and inflates
 * R.layout.fragment_contacts into a binding of this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;

public abstract class ContactsFragmentBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appBar;
    /**
     * Typed as nullable here; ContactsBindingImpl always passes the included header from binding
     * slot 2.
     */
    @Nullable
    public final ContactSummaryBinding headerLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @Bindable
    protected app.main2.ContactsViewModel mViewModel;

    protected ContactsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.appbar.AppBarLayout appBar
        , ContactSummaryBinding headerLayout
        , androidx.recyclerview.widget.RecyclerView recyclerView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Abstract, so the implementation decides whether a new model triggers a rebind;
     * ContactsBindingImpl only stores it.
     */
    public abstract void setViewModel(@Nullable app.main2.ContactsViewModel viewModel);

    @Nullable
    public app.main2.ContactsViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToParent) {
        // Fills in the default component from DataBindingUtil and delegates to the four-argument
        // form.
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on inflateInternal producing, for fragment_contacts, a binding that
        // extends this type.
        return (ContactsFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_contacts, root,
                attachToRoot, bindingComponent);
    }
}
