/*
 * Base binding for the contacts-search screen. It holds a placeholder view, a list and a nullable
 * Boolean variable, which a subclass sets through setChecked. The static inflate overloads build
 * it from the fragment_contacts_search layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentContactsSearchBinding extends ViewDataBinding {

    public final View placeholderView;
    public final RecyclerView recyclerView;

    /**
     * Nullable; null until the subclass setter stores a value.
     */
    protected Boolean checked;

    protected FragmentContactsSearchBinding(Object bindingComponent, View root, int rebindIndex, View placeholderRow, RecyclerView recyclerViewList) {
        super(bindingComponent, root, rebindIndex);
        this.placeholderView = placeholderRow;
        this.recyclerView = recyclerViewList;
    }

    public abstract void setChecked(Boolean checked);

    public Boolean getChecked() {
        return checked;
    }

    /**
     * Uses the process-wide default binding component from DataBindingUtil.
     */
    public static FragmentContactsSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateWithComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentContactsSearchBinding inflateWithComponent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        // Inflates fragment_contacts_search into parent, attaching it only when attachToParent is
        // true, and returns the binding created for that layout.
        return inflateInternal(inflater, com.zendavel.koimeeter.R.layout.fragment_contacts_search, parent, attachToParent, bindingComponent);
    }

}
