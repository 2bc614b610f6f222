/*
 * Abstract base for the history screen binding: it holds the app bar, the header's nested
 * ContactSummaryBinding and the list as public final fields. inflate builds the binding for
 * R.layout.fragment_history through ViewDataBinding.inflateInternal with the default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zendavel.koimeeter.R;

import app.main2.HistoryViewModel;

/**
 * Base binding for R.layout.fragment_history. editKoicode is the binding of the included header
 * (layout_my_koicode), so its views are reached through it rather than directly from here;
 * textEnterAction is the history list.
 */
public abstract class FragmentHistoryBinding extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final ContactSummaryBinding editKoicode;
    public final RecyclerView textEnterAction;
    protected HistoryViewModel mViewModel;

    /**
     * myKoicode is stored as editKoicode and historyRecycler as textEnterAction; id is the number
     * of observed slots passed to ViewDataBinding.
     */
    protected FragmentHistoryBinding(Object bindingComponent, View root, int id, AppBarLayout appBarLayout, ContactSummaryBinding myKoicode, RecyclerView historyRecycler) {
        super(bindingComponent, root, id);
        this.appBarLayout = appBarLayout;
        this.editKoicode = myKoicode;
        this.textEnterAction = historyRecycler;
    }

    @NonNull
    public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {

        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHistoryBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the binding built for R.layout.fragment_history is
        // not of this type.
        return (FragmentHistoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_history, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations must store the value in mViewModel for getViewModel to return it.
     */
    public abstract void setViewModel(@Nullable HistoryViewModel ViewModel);

    @Nullable
    public HistoryViewModel getViewModel() {
        return mViewModel;
    }
}
