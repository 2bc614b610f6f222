/*
 * Declares the data-binding holder for the code list screen: a title, a count text, a select-all
 * checkbox, a RecyclerView inside a LinearLayoutCompat container and an action button. The inflate
 * methods route through ViewDataBinding.inflateInternal with the fragment_list_koicode layout. A
 * concrete subclass supplies setViewModel, and getViewModel returns whatever that setter stored,
 * or null before it runs.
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

import com.google.android.material.button.MaterialButton;
import com.zendavel.koimeeter.R;

import login.ListKoiCodeViewModel;

public abstract class FragmentListKoicodeBinding
extends ViewDataBinding {
    public final MaterialButton actionButton;
    public final TextView countText;
    public final LinearLayoutCompat container;
    public final RecyclerView recyclerView;
    public final AppCompatCheckBox selectAllCheckBox;
    public final TextView titleText;
    protected ListKoiCodeViewModel viewModel;

    /**
     * Parameters follow their own order, not the field order: button, container, list, title,
     * checkbox, count; the two TextViews are easy to swap, with title before the checkbox and
     * count after it.
     */
    protected FragmentListKoicodeBinding(Object object, View view, int n, MaterialButton materialButton, LinearLayoutCompat linearLayoutCompat, RecyclerView recyclerView, TextView textView, AppCompatCheckBox appCompatCheckBox, TextView textView2) {
        super(object, view, n);
        this.actionButton = materialButton;
        this.container = linearLayoutCompat;
        this.recyclerView = recyclerView;
        this.titleText = textView;
        this.selectAllCheckBox = appCompatCheckBox;
        this.countText = textView2;
    }

    public static FragmentListKoicodeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl) {
        return FragmentListKoicodeBinding.inflate(layoutInflater, viewGroup, bl, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentListKoicodeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl, Object object) {
        // object is the DataBindingComponent passed through to inflateInternal.
        return (FragmentListKoicodeBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_list_koicode, viewGroup, bl, object);
    }

    public abstract void setViewModel(ListKoiCodeViewModel viewModel);

    public ListKoiCodeViewModel getViewModel() {
        return viewModel;
    }
}
