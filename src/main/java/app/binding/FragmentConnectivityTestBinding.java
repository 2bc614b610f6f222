/*
 * Declares the abstract binding for a connectivity test screen. It holds a start button and two
 * text views as final fields, plus one bindable view model with a getter and an abstract setter.
 * inflate builds it from the connectivity-test layout through the data binding library, using the
 * default DataBindingComponent unless one is passed in.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityTestViewModel;

public abstract class FragmentConnectivityTestBinding extends ViewDataBinding {
    // bindings
    public final AppCompatButton startButton;
    public final TextView resultView;
    public final TextView notificationView;
    // variables
    protected ConnectivityTestViewModel mViewModel;
    /**
     * Stores the views that the subclass looked up; none of them is checked for null here.
     */
    protected FragmentConnectivityTestBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatButton startButton, TextView resultView, TextView notificationView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.startButton = startButton;
        this.resultView = resultView;
        this.notificationView = notificationView;
    }

    public abstract void setViewModel(ConnectivityTestViewModel ViewModel);

    public ConnectivityTestViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Delegates to the four-argument form with the app-wide default DataBindingComponent.
     */
    public static FragmentConnectivityTestBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentConnectivityTestBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast holds only if the data binding library maps this layout to a
        // FragmentConnectivityTestBinding subclass.
        return (FragmentConnectivityTestBinding) ViewDataBinding.inflateInternal(inflater, com.zendavel.koimeeter.R.layout.fragment_connectivity_test, root, attachToRoot, bindingComponent);
    }
}
