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
 * Base binding for R.layout.fragment_history. myKoicode is the binding of a nested layout, so its
 * views are reached through it rather than directly from here.
 */
public abstract class FragmentHistoryBinding extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final MyKoicodeBinding myKoicode;
    public final RecyclerView historyRecycler;
    protected HistoryViewModel mViewModel;

    protected FragmentHistoryBinding(Object bindingComponent, View root, int id, AppBarLayout appBarLayout, MyKoicodeBinding myKoicode, RecyclerView historyRecycler) {
        super(bindingComponent, root, id);
        this.appBarLayout = appBarLayout;
        this.myKoicode = myKoicode;
        this.historyRecycler = historyRecycler;
    }

    @NonNull
    public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {

        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHistoryBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentHistoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_history, root, attachToRoot, bindingComponent);
    }

    public abstract void setViewModel(@Nullable HistoryViewModel ViewModel);
}
