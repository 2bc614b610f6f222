/*
 * Connects two switches and a clickable ringtone row of an advanced-settings screen to an
 * AdvancedSettingViewModel through Android data binding. Each source of change sets one bit in
 * mDirtyFlags: LiveData slot 0 sets 1, slot 1 sets 2, setViewModel sets 4 and invalidateAll sets
 * 8. executeBindings takes and clears those bits, then redoes only the view updates whose mask
 * overlaps them. Switch toggles flow back through two CheckedChangeListener instances into
 * onCheckedChanged. Clicks on the ringtone row go through one reused SettingsClickHandler. The
 * constructor ends with invalidateAll, so the first pass binds everything and attaches the
 * listeners.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import callback.CheckedChangeListener;
import app.connectivity.AdvancedSettingViewModel;

@SuppressWarnings("unchecked")
public class AdvancedSettingsBinding extends FragmentAdvancedSettingBinding implements CheckedChangeListener.CheckedChangeCallback {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These views are found by id rather than by binding tag. Each value is the view's slot in
        // the bindings array that mapBindings fills, after the tagged slots 0 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.advanced_setting_crashlytics, 4);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.view4, 5);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.advanced_setting_ringtone, 6);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.view3, 7);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.view1, 8);
    }

    /**
     * Created once in the constructor with source ids 1 and 2. onCheckedChanged receives that id
     * and uses it to tell which listener fired.
     */
    private final android.widget.CompoundButton.OnCheckedChangeListener crashlyticsCheckedListener;
    private final android.widget.CompoundButton.OnCheckedChangeListener ringtoneCheckedListener;
    // dirty flag
    private long mDirtyFlags = -1L;
    /**
     * Created lazily by the first executeBindings pass that has a view model, then reused and
     * rebound on later passes.
     */
    private AdvancedSettingsBinding.SettingsClickHandler clickHandler;

    public AdvancedSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 9 slots: 0 is the root, 1 to 3 are the tagged switches and the
        // ringtone row, and 4 to 8 are the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private AdvancedSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed LiveData slots, matching the two cases handled in
        // onFieldChange.
        super(bindingComponent, root, 2, (RelativeLayout) bindings[4], (SwitchCompat) bindings[1], (RelativeLayout) bindings[6], (SwitchCompat) bindings[2], (ConstraintLayout) bindings[3], (ConstraintLayout) bindings[0], (View) bindings[8], (View) bindings[7], (View) bindings[5]);
        // Clears the binding tags that mapBindings matched to find these views.
        crashlyticsSwitch.setTag(null);
        ringtoneSwitch.setTag(null);
        ringtoneSelector.setTag(null);
        rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        crashlyticsCheckedListener = new CheckedChangeListener(this, 1);
        ringtoneCheckedListener = new CheckedChangeListener(this, 2);
        // Starts from flag 8, so the first executeBindings pass covers every mask and attaches the
        // switch listeners.
        invalidateAll();
    }

    private boolean onCrashlyticsChanged(MutableLiveData<Boolean> value,
                                         int fieldId) {
        // Any fieldId other than 0 is reported as unhandled. A 0 sets bit 1, so the next pass
        // rereads the crashlytics value.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 1 falls only in masks 0xd and 0xf, so a crashlytics change redraws just the
            // crashlytics switch.
            mDirtyFlags |= 1L;
        }
        return true;
    }

    private boolean onRingtoneChanged(MutableLiveData<Boolean> value,
                                      int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 2 falls only in masks 0xe and 0xf. For example, a new ringtone value gives flags
            // 2: 2 & 0xd is 0 and 2 & 0xc is 0, so only ringtoneSwitch is rechecked.
            mDirtyFlags |= 2L;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit counts as pending, including the initial -1 before the constructor's
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because bit 8 alone lies inside every mask executeBindings
            // tests, so this one flag forces a full pass.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for crashlytics and 1
        // for ringtone. Unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onCrashlyticsChanged((MutableLiveData<Boolean>) object, fieldId);
            case 1:
                return onRingtoneChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable AdvancedSettingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 4 selects masks 0xc, 0xd and 0xe. A new view model therefore rebinds the click
            // handler and rereads both LiveData values, while the switch listeners, tied to bit 8,
            // stay as they are.
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void onCheckedChanged(int sourceId, CompoundButton view, boolean b) {
        // viewModel
        AdvancedSettingViewModel ViewModel = mViewModel;
        switch (sourceId) {
            case 2: {
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (ViewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {
                    // Both switches call the same view model method, and the view argument is what
                    // tells them apart there. With no view model set, the toggle is forwarded
                    // nowhere.
                    ViewModel.onSwitchChanged(view, b);
                }
                break;
            }
            case 1: {
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (ViewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {
                    ViewModel.onSwitchChanged(view, b);
                }
                break;
            }
        }
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under the lock makes the handoff atomic. A change that
        // lands during this pass sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.getRingtoneLive()
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelGetRingtoneLive = null;
        // viewModel.getCrashlyticsLive().getValue()
        java.lang.Boolean ViewModelGetCrashlyticsLiveGetValue = null;
        // handler
        AdvancedSettingsBinding.SettingsClickHandler handler = null;
        // viewModel.getCrashlyticsLive()
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelGetCrashlyticsLive = null;
        // safeUnbox(viewModel.getCrashlyticsLive().getValue())
        boolean viewModelGetCrashlyticsLiveGetValue = false;
        // safeUnbox(viewModel.getRingtoneLive().getValue())
        boolean viewModelGetRingtoneLiveGetValue = false;
        // viewModel
        AdvancedSettingViewModel ViewModel = mViewModel;
        // viewModel.getRingtoneLive().getValue()
        java.lang.Boolean ViewModelGetRingtoneLiveGetValue = null;


        if ((dirtyFlags & 0xfL) != 0) {

            // With no view model, handler stays null, so the ringtone row's click listener is
            // cleared at the end of the pass.
            if ((dirtyFlags & 0xcL) != 0 && ViewModel != null) {
                // api bind(viewModel)
                handler = clickHandler;
                if ((clickHandler) == (null)) {
                    clickHandler = (handler = new AdvancedSettingsBinding.SettingsClickHandler());
                }
                // bind returns this for a non-null model, so handler ends up as the shared
                // clickHandler.
                handler = handler.bind(ViewModel);
            }
            if ((dirtyFlags & 0xdL) != 0) {

                if (ViewModel != null) {
                    // read viewModel.getCrashlyticsLive()
                    ViewModelGetCrashlyticsLive = ViewModel.getCrashlyticsLive();
                }
                // Registers slot 0 on whatever LiveData the current view model returns. After the
                // view model is replaced, its LiveData becomes the source of later
                // onFieldChange(0, ...) calls.
                updateLiveDataRegistration(0, ViewModelGetCrashlyticsLive);

                if (ViewModelGetCrashlyticsLive != null) {
                    // read viewModel.getCrashlyticsLive().getValue()
                    ViewModelGetCrashlyticsLiveGetValue = ViewModelGetCrashlyticsLive.getValue();
                }

                // read safeUnbox(viewModel.getCrashlyticsLive().getValue())
                viewModelGetCrashlyticsLiveGetValue = safeUnbox(ViewModelGetCrashlyticsLiveGetValue);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                if (ViewModel != null) {
                    // read viewModel.getRingtoneLive()
                    ViewModelGetRingtoneLive = ViewModel.getRingtoneLive();
                }
                // Same registration for slot 1, using the ringtone LiveData.
                updateLiveDataRegistration(1, ViewModelGetRingtoneLive);

                if (ViewModelGetRingtoneLive != null) {
                    // read viewModel.getRingtoneLive().getValue()
                    ViewModelGetRingtoneLiveGetValue = ViewModelGetRingtoneLive.getValue();
                }

                // read safeUnbox(viewModel.getRingtoneLive().getValue())
                viewModelGetRingtoneLiveGetValue = safeUnbox(ViewModelGetRingtoneLiveGetValue);
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // api setChecked(view, viewModelGetCrashlyticsLiveGetValue)
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.crashlyticsSwitch, viewModelGetCrashlyticsLiveGetValue);
        }
        // Only invalidateAll sets bit 8, so the listeners are attached on the first pass and on
        // later full invalidations. The null InverseBindingListener means no write-back into
        // LiveData here; toggles reach the view model only through onCheckedChanged.
        if ((dirtyFlags & 0x8L) != 0) {
            // api setListeners(view, listener, inverseCompoundButtonCheckedAttrChanged)
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.crashlyticsSwitch, (crashlyticsCheckedListener), ((androidx.databinding.InverseBindingListener) (null)));
            // api setListeners(view, listener, inverseCompoundButtonCheckedAttrChanged)
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.ringtoneSwitch, (ringtoneCheckedListener), ((androidx.databinding.InverseBindingListener) (null)));
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // api setChecked(view, viewModelGetRingtoneLiveGetValue)
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.ringtoneSwitch, viewModelGetRingtoneLiveGetValue);
        }
        // Example: setViewModel(vm) sets bit 4, and 4 & 0xc is nonzero, so the row receives the
        // handler bound to vm.
        if ((dirtyFlags & 0xcL) != 0) {
            // api setOnClickListener(this, handler)
            this.ringtoneSelector.setOnClickListener(handler);
        }
    }
    // callback impls
    public static class SettingsClickHandler implements android.view.View.OnClickListener {
        /**
         * The view model that onClick forwards to, set by bind.
         */
        private AdvancedSettingViewModel handler;

        public AdvancedSettingsBinding.SettingsClickHandler bind(AdvancedSettingViewModel value) {
            this.handler = value;
            // Returning null for a null model lets executeBindings pass null to setOnClickListener
            // instead of a handler with nothing to call.
            return (handler) == (null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the view model's ringtone click method.
            this.handler.onRingtoneClick(arg0);
        }
    }
}
