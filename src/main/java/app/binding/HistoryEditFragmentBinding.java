/*
 * Abstract data-binding base for fragment_history_edit. It exposes the screen's
 * LinearLayoutCompat, RecyclerView, select-all label and select-all check box, and it holds the
 * HistoryEditViewModel variable. A subclass passes the four views in through the constructor and
 * implements setViewModel. getViewModel returns mViewModel, which is null until a subclass assigns
 * it.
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

import app.main2.HistoryEditViewModel;

public abstract class HistoryEditFragmentBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat linearLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.TextView selectAll;
    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox selectAllCheckBox;
    protected HistoryEditViewModel mViewModel;

    /**
     * Arguments come in this order: the layout, the list, the label, then the check box. Each is
     * stored unchanged in its final field.
     */
    protected HistoryEditFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.LinearLayoutCompat linearLayout, androidx.recyclerview.widget.RecyclerView recyclerView, android.widget.TextView selectAll, androidx.appcompat.widget.AppCompatCheckBox selectAllCheckBox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.linearLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.selectAll = selectAll;
        this.selectAllCheckBox = selectAllCheckBox;
    }

    @NonNull
    public static HistoryEditFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static HistoryEditFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if the binding class mapped to fragment_history_edit extends this
        // class.
        return (HistoryEditFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_history_edit, root, attachToRoot, component);
    }

    public abstract void setViewModel(@Nullable HistoryEditViewModel ViewModel);

    @Nullable
    public HistoryEditViewModel getViewModel() {
        return mViewModel;
    }
}
