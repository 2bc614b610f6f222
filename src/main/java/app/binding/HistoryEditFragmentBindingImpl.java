/*
 * Two-way binds the select-all check box to the view model's editMode LiveData. A rebind sets the
 * box's checked state from editMode, and a user toggle writes the box's state back into editMode.
 * setViewModel and changes to the observed LiveData set bits in mDirtyFlags (LiveData 0x1, view
 * model 0x2, full invalidate 0x4), and executeBindings consumes those bits. The other three views
 * are only found by id; nothing binds them here.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendavel.koimeeter.R;

import app.main2.HistoryEditViewModel;

public class HistoryEditFragmentBindingImpl extends HistoryEditFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The numbers are slots in the bindings array for views found only by id. Slot 0 holds the
        // root and slot 1 holds the check box.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearLayoutCompat, 2);
        sViewsWithIds.put(R.id.select_all, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private long mDirtyFlags = -1;
    /**
     * Runs when the check box changes, through the listeners that executeBindings installs, and
     * copies isChecked into editMode. If no view model or no editMode is set, the change is
     * dropped and nothing in the view model moves.
     */
    private InverseBindingListener selectAllCheckedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean x = selectAllCheckBox.isChecked();
            HistoryEditViewModel dataVm = mViewModel;
            boolean dataVmJavaLangObjectNull = false;
            boolean dataVmEditModeJavaLangObjectNull = false;
            MutableLiveData<java.lang.Boolean> dataVmEditMode = null;

            dataVmJavaLangObjectNull = (dataVm) != (null);
            if (dataVmJavaLangObjectNull) {
                // getEditMode is typed as MutableLiveData here, which is what allows setValue.
                // LiveData.setValue must run on the main thread.
                dataVmEditMode = dataVm.getEditMode();

                dataVmEditModeJavaLangObjectNull = (dataVmEditMode) != (null);
                if (dataVmEditModeJavaLangObjectNull) {
                    dataVmEditMode.setValue(((boolean) (x)));
                }
            }
        }
    };

    public HistoryEditFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 5 slots hold the root, the check box and the three views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private HistoryEditFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field: slot 0, which observes the editMode LiveData.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
                , (android.widget.TextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectAllCheckBox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 is 0x4, which passes both the 0x7 test (set the checked state) and the 0x4 test
            // (install the listeners).
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable app.main2.HistoryEditViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x2 triggers the 0x7 branch, which reads editMode from the new view model and moves
            // the LiveData observation onto it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelEditModeGetValue = false;
        app.main2.HistoryEditViewModel viewModel = mViewModel;
        LiveData<java.lang.Boolean> viewModelEditMode = null;
        java.lang.Boolean viewModelEditModeGetValue1 = null;

        // Example: after setViewModel alone, dirtyFlags is 0x2. Since 0x2 & 0x7 is nonzero,
        // editMode is re-registered and the box updated; since 0x2 & 0x4 is zero, the listeners
        // are not installed again.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.editMode
                    viewModelEditMode = viewModel.getEditMode();
                }
                // Moves the slot-0 observation onto this LiveData, and a null stops observing.
                // Updates are only delivered once a lifecycle owner is set on the binding.
                updateLiveDataRegistration(0, viewModelEditMode);


                if (viewModelEditMode != null) {
                    // read viewModel.editMode.getValue()
                    viewModelEditModeGetValue1 = viewModelEditMode.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.editMode.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelEditModeGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelEditModeGetValue1);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectAllCheckBox, androidxDatabindingViewDataBindingSafeUnboxViewModelEditModeGetValue);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Installed only on the full-invalidate pass, so later toggles flow back through
            // selectAllCheckedListener.
            CompoundButtonBindingAdapter.setListeners(this.selectAllCheckBox, (CompoundButton.OnCheckedChangeListener) null, selectAllCheckedListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registered field: the editMode LiveData.
                return onChangeViewModelEditMode((MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelEditMode(MutableLiveData<java.lang.Boolean> ViewModelEditMode, int fieldId) {
        switch (fieldId) {
            // Bit 0x1 reruns the 0x7 branch to copy the new value into the box. Returning true
            // makes the binding schedule a rebind.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
}
