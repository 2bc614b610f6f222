/*
 * Binds the contacts-edit screen's select-all checkbox both ways to the view model's getDeleting
 * LiveData. executeBindings observes that LiveData as field 0 and pushes its value into the
 * checkbox. selectAllListener writes user changes back into the same LiveData. setViewModel raises
 * bit 0x2 so the observer moves to the new view model's LiveData.
 */
package app.binding;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.main2.ContactsEditViewModel;

public class FragmentContactsEditBindingImpl extends FragmentContactsEditBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();


    /**
     * Writes the checkbox state into getDeleting(); it is skipped when either the view model or
     * that LiveData is null.
     */
    private androidx.databinding.InverseBindingListener selectAllListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean value = selectAllCheckBox.isChecked();
            ContactsEditViewModel viewModel = FragmentContactsEditBindingImpl.this.viewModel;
            boolean hasViewModel = (viewModel != null) ? true : false;
            if (hasViewModel) {
                MutableLiveData<Boolean> property = viewModel.getDeleting();
                if (((property == null) ? 0 : 1) != 0) {
                    property.setValue(value);
                }
            }
        }
    };

    /**
     * Bit meanings: 0x1 deleting LiveData posted, 0x2 view model set, 0x4 full invalidate.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        viewsWithIds.put(com.zendavel.koimeeter.R.id.linearLayoutCompat, 2);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.select_all, 3);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.recycler_view, 4);
    }


    public FragmentContactsEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {

        // Collects 5 views: slots 0 and 1 by binding tag, slots 2–4 through the id map above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds));
    }

    private FragmentContactsEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] objectArray) {

        // Slot 2 is the container, 4 the list, 3 the select-all text and 1 the checkbox. The third
        // argument 1 matches the one observed field.
        super(bindingComponent, root, 1, (androidx.appcompat.widget.LinearLayoutCompat) objectArray[2], (androidx.recyclerview.widget.RecyclerView) objectArray[4], (android.widget.TextView) objectArray[3], (androidx.appcompat.widget.AppCompatCheckBox) objectArray[1]);


        this.rootLayout = (ConstraintLayout) objectArray[0];
        this.rootLayout.setTag(null);

        this.selectAllCheckBox.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Handles field 0, which executeBindings registers to getDeleting(); it marks bit 0x1 only for
     * sub-field 0.
     */
    private boolean onChangeViewModelSelected(MutableLiveData<Boolean> data, int subFieldId) {
        if (subFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int subFieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSelected((MutableLiveData) object, subFieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(ContactsEditViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Notifies property id 16 before scheduling the rebind.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ContactsEditViewModel viewModel = this.viewModel;
        boolean isChecked = false;

        // 7 covers every bit. safeUnbox maps a null value to false, so a missing view model,
        // LiveData or value leaves the box unchecked.
        if ((dirtyFlags & 7L) != 0L) {
            LiveData<Boolean> liveData = (viewModel != null) ? viewModel.getDeleting() : null;
            updateLiveDataRegistration(0, liveData);
            Boolean raw = liveData != null ? liveData.getValue() : null;
            isChecked = ViewDataBinding.safeUnbox(raw);
        }

        if ((dirtyFlags & 7L) != 0L) {
            // The library adapter changes the checkbox only when the state differs, so echoing a
            // value that came from the inverse listener does not retrigger it.
            CompoundButtonBindingAdapter.setChecked(this.selectAllCheckBox, isChecked);
        }

        // The inverse listener is attached only on a full invalidate.
        if ((dirtyFlags & 0x4L) != 0L) {
            CompoundButtonBindingAdapter.setListeners(this.selectAllCheckBox, null, selectAllListener);
        }
    }

}
