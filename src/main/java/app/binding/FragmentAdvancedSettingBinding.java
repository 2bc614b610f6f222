/*
 * Declares the views of the advanced settings layout and its AdvancedSettingViewModel variable as
 * public fields for a concrete binding to fill and bind. The static inflate overloads build that
 * binding through ViewDataBinding.inflateInternal, and the constructor only stores the views it is
 * handed. mViewModel is shared protected state: setViewModel implementations assign it, and no
 * getter is declared, so only subclasses and classes of this package can read it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;

import app.connectivity.AdvancedSettingViewModel;

/**
 * Abstract binding for the advanced settings screen (fragment_system_advanced_setting): the
 * crash-report row and switch, the ringtone row, its selector and switch, and three dividers,
 * bound to an AdvancedSettingViewModel.
 */
public abstract class FragmentAdvancedSettingBinding extends ViewDataBinding {
    public final RelativeLayout advancedSettingCrashlytics;
    public final SwitchCompat crashlyticsSwitch;
    public final RelativeLayout advancedSettingRingtone;
    public final SwitchCompat ringtoneSwitch;
    public final ConstraintLayout ringtoneSelector;
    public final ConstraintLayout rootLayout;
    public final View view1;
    public final View view3;
    public final View view4;
    /**
     * Null until setViewModel runs.
     */
    protected AdvancedSettingViewModel mViewModel;

    /**
     * Arguments in the order AdvancedSettingsBinding passes them: crash-report row and switch,
     * ringtone row and switch, ringtone selector, root, then the dividers view1, view3, view4.
     */
    protected FragmentAdvancedSettingBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout advancedSettingCrashlytics, SwitchCompat crashlyticsSwitch, RelativeLayout advancedSettingRingtone, SwitchCompat ringtoneSwitch, ConstraintLayout ringtoneSelector, ConstraintLayout rootLayout, View view1, View view3, View view4) {
        // localFieldCount is how many observable fields the concrete binding tracks;
        // ViewDataBinding sizes its listener table by it.
        super(bindingComponent, root, localFieldCount);
        this.advancedSettingCrashlytics = advancedSettingCrashlytics;
        this.crashlyticsSwitch = crashlyticsSwitch;
        this.advancedSettingRingtone = advancedSettingRingtone;
        this.ringtoneSwitch = ringtoneSwitch;
        this.ringtoneSelector = ringtoneSelector;
        this.rootLayout = rootLayout;
        this.view1 = view1;
        this.view3 = view3;
        this.view4 = view4;
    }

    /**
     * The concrete binding stores the model and schedules a rebind so the views reflect it.
     */
    public abstract void setViewModel(@Nullable AdvancedSettingViewModel viewModel);

    @NonNull
    public static FragmentAdvancedSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the process-wide default DataBindingComponent, null unless one was set with
        // DataBindingUtil.setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentAdvancedSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the runtime pairs fragment_system_advanced_setting
        // with a binding that does not extend this class.
        return (FragmentAdvancedSettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_system_advanced_setting, root, attachToRoot, bindingComponent);
    }
}
