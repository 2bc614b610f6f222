/*
 * Binds a list-selection screen to a ListKoiCodeViewModel. A select-all checkbox mirrors the
 * submitted LiveData in both directions, while an action button and a container swap visibility
 * with showDialog. executeBindings fetches each LiveData and registers it under a fixed slot, so
 * later value changes set a dirty bit through onFieldChange; it then updates only the views whose
 * bits are set. setViewModel marks both paths dirty through bit 0x4, and the constructor's
 * invalidateAll forces a first full pass that also attaches the checkbox listener.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import login.ListKoiCodeViewModel;

public class ContactsSelectBinding extends FragmentListKoicodeBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding tags; the static block below maps them into array slots 4
     * to 6.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Runs when selectAllCheckBox changes, but is installed only on a full rebind. The checked
     * state goes to viewModel.submitted only if viewModel and submitted are both non-null.
     */
    private InverseBindingListener mCheckedChangedandroi2 = new InverseBindingListener() { // inverse binding
        @Override
        public void onChange() {
            // Inverse of viewModel.submitted.getValue()
            boolean submittedGet= selectAllCheckBox.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            ListKoiCodeViewModel viewModel = ContactsSelectBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel.getSubmitted() != null
            boolean viewModelSubmitted1 = false;
            // viewModel.submitted
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSubmitted = null;
            if (viewModelJavaLangObjectNull) {


                viewModelSubmitted = viewModel.getSubmitted();

                viewModelSubmitted1 = (viewModelSubmitted) != (null);
                if (viewModelSubmitted1) {




                    viewModelSubmitted.setValue(((boolean) (submittedGet)));
                }
            }
        }
    };
    /**
     * Starts at -1, and the constructor's invalidateAll replaces it with 0x8. The meaning of each
     * bit is listed in the flag mapping at the end.
     */
    private long mDirtyFlags = -1L;
    // views
    private final ConstraintLayout mRoot;

    static {
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.tip, 4);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.select_all, 5);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.recycler_view, 6);
    }

    public ContactsSelectBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: 0 is the root, 1 to 3 are the tagged views and 4 to 6 are the id-only
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContactsSelectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed LiveData slots: 0 for submitted and 1 for showDialog,
        // matching the updateLiveDataRegistration calls in executeBindings.
        super(bindingComponent, root, 2
            , (MaterialButton) bindings[1]
            , (LinearLayoutCompat) bindings[2]
            , (RecyclerView) bindings[6]
            , (TextView) bindings[5]
            , (AppCompatCheckBox) bindings[3]
            , (TextView) bindings[4]
            );
        this.actionButton.setTag(null);
        this.container.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.selectAllCheckBox.setTag(null);
        setRootTag(root);

        // Forces the first pass, so the listener is attached and both view groups are filled.
        invalidateAll();
    }

    @Override

    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override

    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the pending bits with 0x8, which is part of masks 0xd, 0xe and 0x8,
                // so every view is refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for submitted and 1 for
        // showDialog.
        switch (localFieldId) {
            case 0 :
                return onChangeCheckedState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Handles slot 0, the submitted LiveData. fieldId 0 is a value change and sets bit 0x1, which
     * is part of mask 0xd (the checkbox).
     */
    private boolean onChangeCheckedState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> CheckedState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles slot 1, the showDialog LiveData. A value change sets bit 0x2, which is part of mask
     * 0xe (the two visibilities).
     */
    private boolean onChangeVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> Visibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ListKoiCodeViewModel ViewModel) {

        // Bit 0x4 is in both 0xd and 0xe, so a new view model makes executeBindings re-fetch and
        // re-register both LiveData.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means changes that arrive during this pass set bits
        // for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean submittedGet = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelShowDialog = null;
        int viewModelShowDialog1 = 0;
        ListKoiCodeViewModel viewModel = this.viewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSubmitted1 = null;
        java.lang.Boolean viewModelSubmitted2 = null;
        java.lang.Boolean viewModelShowDialogGet = null;
        int viewModelShowDialog2 = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog = false;

        // Mask 0xf covers every input bit. The inner masks split the work: 0xd is submitted, the
        // view model or a full pass, and 0xe is showDialog, the view model or a full pass.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel.getSubmitted()
                    viewModelSubmitted1 = viewModel != null ? viewModel.getSubmitted() : null;
                    // Re-registers slot 0 on the current LiveData, or on none when it is null, so
                    // its later value changes reach onChangeCheckedState. A missing view model,
                    // LiveData or value each unboxes to false, which leaves the checkbox
                    // unchecked.
                    updateLiveDataRegistration(0, viewModelSubmitted1);


                    // read viewModel.submitted.getValue()
                    viewModelSubmitted2 = viewModelSubmitted1 != null ? viewModelSubmitted1.getValue() : null;
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.submitted.getValue())
                    submittedGet = ViewDataBinding.safeUnbox(viewModelSubmitted2);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel.getShowDialog()
                    viewModelShowDialog = viewModel != null ? viewModel.getShowDialog() : null;
                    // Same as slot 0, but for showDialog: a missing view model, LiveData or value
                    // unboxes to false.
                    updateLiveDataRegistration(1, viewModelShowDialog);


                    // read viewModel.showDialog.getValue()
                    viewModelShowDialogGet = viewModelShowDialog != null ? viewModelShowDialog.getValue() : null;
                    // read AndroidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog
                    androidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog = ViewDataBinding.safeUnbox(viewModelShowDialogGet);
                // Sets 0x20 and 0x80 for true, or 0x10 and 0x40 for false, following the flag map;
                // the visibility values below read the boolean directly.
                if((dirtyFlags & 0xeL) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read AndroidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog ? View.GONE : View.VISIBLE
                    viewModelShowDialog1 = ((androidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog) ? (View.GONE) : (View.VISIBLE));
                    // read AndroidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog ? View.VISIBLE : View.GONE
                    viewModelShowDialog2 = ((androidxDatabindingViewDataBindingSafeUnboxViewModelShowDialog) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // Example: showDialog true makes actionButton GONE and container VISIBLE, while false or
        // null does the reverse.
        if ((dirtyFlags & 0xeL) != 0) {

            this.actionButton.setVisibility(viewModelShowDialog1);
            this.container.setVisibility(viewModelShowDialog2);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Forward half of the two-way binding. The adapter changes the view only when the
            // value differs, so the inverse listener writing submitted back does not loop.
            CompoundButtonBindingAdapter.setChecked(this.selectAllCheckBox, submittedGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only in a full pass (0x8), so the listener is installed once.
            CompoundButtonBindingAdapter.setListeners(selectAllCheckBox, null, mCheckedChangedandroi2);
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.submitted
        flag 1 (0x2L): viewModel.showDialog
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.showDialog.getValue() is false
        flag 5 (0x20L): viewModel.showDialog.getValue() is true
        flag 6 (0x40L): viewModel.showDialog.getValue() is false
        flag 7 (0x80L): viewModel.showDialog.getValue() is true
    flag mapping end*/
}
