/*
 * Base binding for the contacts-edit screen. It holds the container, list, select-all text and
 * select-all checkbox views and a ContactsEditViewModel slot. The inflate overloads build the
 * binding from the fragment_contacts_edit layout, and a subclass implements setViewModel.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.main2.ContactsEditViewModel;

public abstract class FragmentContactsEditBinding extends ViewDataBinding {

    public final LinearLayoutCompat linearLayout;
    public final RecyclerView recyclerView;
    public final TextView selectAllText;
    public final AppCompatCheckBox selectAllCheckBox;
    /**
     * Set by the subclass setViewModel; read by getViewModel and by the subclass when binding.
     */
    protected ContactsEditViewModel viewModel;


    protected FragmentContactsEditBinding(Object bindingComponent, View root, int rebindIndex, LinearLayoutCompat linearLayout, RecyclerView recyclerView, TextView selectAllText, AppCompatCheckBox selectAllCheckBox) {
        super(bindingComponent, root, rebindIndex);
        this.linearLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.selectAllText = selectAllText;
        this.selectAllCheckBox = selectAllCheckBox;
    }

    public abstract void setViewModel(ContactsEditViewModel viewModel);

    /**
     * Returns the last view model set, or null before any.
     */
    public ContactsEditViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Uses the process-wide default binding component from DataBindingUtil.
     */
    public static FragmentContactsEditBinding inflate(LayoutInflater layoutInflater, ViewGroup root, boolean isRootAttached) {
        return inflate(layoutInflater, root, isRootAttached, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentContactsEditBinding inflate(LayoutInflater layoutInflater, ViewGroup root, boolean isRootAttached, Object bindingComponent) {
        // inflateInternal inflates fragment_contacts_edit into root, attaching it only when
        // isRootAttached is true, and returns the binding created for that layout.
        return inflateInternal(layoutInflater, com.zendavel.koimeeter.R.layout.fragment_contacts_edit, root, isRootAttached, bindingComponent);
    }

}
