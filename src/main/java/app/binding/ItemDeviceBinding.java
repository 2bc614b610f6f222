/*
 * Row binding for a contact with a checkbox: it shows the contact's koi code, name, model and
 * update time. The checkbox and spacer are hidden unless the view model's show-dialog LiveData
 * holds true. A tap on the row calls submitContacts with the row's contact, a tap on the checkbox
 * calls markReady, and each checked change is written back to the contact through setSelected.
 * Changes set bits in mDirtyFlags (0x1 show-dialog, 0x2 contacts, 0x4 view model, 0x8 full
 * rebind), and executeBindings redraws only the views those bits cover.
 */
package app.binding;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;

import adapter.ImageBindingAdapter;
import callback.ClickCallback;
import login.ListKoiCodeViewModel;

public class ItemDeviceBinding extends ItemAccountBinding implements ClickCallback.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * Both click listeners go through ClickCallback, with source id 1 for the row and 2 for the
     * checkbox, and both land in onCallbackClick.
     */
    private final View.OnClickListener mRowClickListener;
    private final View.OnClickListener mCheckBoxClickListener;
    /**
     * Inverse path for the checkbox: it copies isChecked into the current contact. With no contact
     * set, the state stays only on the view.
     */
    private InverseBindingListener mCheckedCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checkedSelectedJavaLangObjectTrueBoolean0 = checkBox.isChecked();
            Contacts contacts = ItemDeviceBinding.this.mContacts;
            boolean contactsJavaLangObjectNull = (contacts) != (null);

            if (contactsJavaLangObjectNull) {


                contacts.setSelected(checkedSelectedJavaLangObjectTrueBoolean0);
            }
        }
    };
    /**
     * -1 keeps hasPendingBindings true until the constructor's invalidateAll sets 0x8.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The three title views, slots 7 to 9, are found by id, so they are absent from the
        // setTag(null) calls below.
        sViewsWithIds.put(R.id.title_device_code, 7);
        sViewsWithIds.put(R.id.title_model, 8);
        sViewsWithIds.put(R.id.title_device, 9);
    }

    public ItemDeviceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ItemDeviceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot: slot 0, which executeBindings fills with the show-dialog LiveData.
        super(bindingComponent, root, 1
            , (AppCompatCheckBox) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (Space) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
        );
        this.checkBox.setTag(null);
        this.koiCodeText.setTag(null);
        this.displayNameText.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.modelNameText.setTag(null);
        this.spacer.setTag(null);
        this.updatedAtText.setTag(null);
        setRootTag(root);
        this.mCheckBoxClickListener = new ClickCallback(this, 2);
        this.mRowClickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    /**
     * Runs for slot 0, the show-dialog LiveData. Only fieldId 0, a change of the whole value,
     * marks 0x1 and returns true to get a rebind.
     */
    private boolean onChangeSelectedData(MutableLiveData<Boolean> SelectedData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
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
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 alone falls inside both masks 0xa and 0xd and also gates listener setup, so the
            // next pass redoes everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSelectedData((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Marks 0x2 and schedules a pass; the texts and the checked state update on that pass.
     */
    @Override
    public void setContacts(@Nullable Contacts Contacts) {
        this.mContacts = Contacts;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * 0x4 is inside 0xd but not 0xa, so a new view model re-registers the show-dialog LiveData and
     * recomputes visibility but leaves the texts alone.
     */
    @Override
    public void setViewModel(@Nullable ListKoiCodeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Reads mContacts and mViewModel at click time. A null view model makes either tap do nothing,
     * and a null contact is passed to submitContacts as is.
     */
    @Override
    public final void onCallbackClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // contacts
                Contacts contacts = this.mContacts;
                // viewModel
                ListKoiCodeViewModel viewModel = this.mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.submitContacts(contacts);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                ListKoiCodeViewModel viewModel1 = this.mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = (viewModel1) != (null);
                if (viewModelJavaLangObjectNull1) {


                    viewModel1.markReady();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the bits under one lock lets changes made during this pass schedule a
        // new one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field component contacts
        Contacts contacts = this.mContacts;
        // field component viewModel
        ListKoiCodeViewModel viewModel = this.mViewModel;
        // It stays visible unless the show-dialog value is checked and found false.
        int checkBoxVisibility = View.VISIBLE;
        // field component selected
        boolean contactsSelected;
        // field component koiCode
        String contactsKoiCode;
        // field component displayName
        String contactsDisplayName;
        // field component updatedAt
        String contactsUpdatedAt;
        // field component modelName
        String contactsModelName;
        // Example: setContacts(null) gives dirtyFlags 0x2. The defaults below then uncheck the box
        // and blank every text, because the writes further down run under the same 0xa mask.
        if ((dirtyFlags & 0xaL) != 0 && contacts != null) {
            // read contacts.getSelected()
            contactsSelected = contacts.getSelected();
            // read contacts.getKoiCode()
            contactsKoiCode = contacts.getKoiCode();
            // read contacts.getDisplayName()
            contactsDisplayName = contacts.getDisplayName();
            // read contacts.getUpdatedAt()
            contactsUpdatedAt = contacts.getUpdatedAt();
            // read contacts.getModelName()
            contactsModelName = contacts.getModelName();
        } else {
            contactsSelected = false;
            contactsModelName = null;
            contactsKoiCode = null;
            contactsDisplayName = null;
            contactsUpdatedAt = null;
        }
        long showDialogDirtyFlags = dirtyFlags & 0xdL;
        if (showDialogDirtyFlags != 0) {
            // field component viewModel.getShowDialog()
            LiveData<Boolean> viewModelShowDialog;
            if (viewModel != null) {
                // read viewModel.getShowDialog()
                viewModelShowDialog = viewModel.getShowDialog();
            } else {
                viewModelShowDialog = null;
            }
            updateLiveDataRegistration(0, viewModelShowDialog);
            // safeUnbox maps a null LiveData or a null value to false, so with no view model the
            // checkbox and spacer are GONE.
            boolean showDialog = ViewDataBinding.safeUnbox(viewModelShowDialog != null ? viewModelShowDialog.getValue() : null);
            if (showDialogDirtyFlags != 0) {
                dirtyFlags |= showDialog ? 0x20L : 0x10L;
            }
            if (!showDialog) {
                checkBoxVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // setChecked leaves an unchanged state alone, and a real change fires the checked
            // listener, which writes the same value back to the contact. On the first pass, that
            // listener is attached only after this call, so the initial state is not written back.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, contactsSelected);
            TextViewBindingAdapter.setText(this.koiCodeText, contactsKoiCode);
            TextViewBindingAdapter.setText(this.displayNameText, contactsDisplayName);
            TextViewBindingAdapter.setText(this.modelNameText, contactsModelName);
            ImageBindingAdapter.setDateText(this.updatedAtText, contactsUpdatedAt);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on a full rebind. The checkbox then has both a click listener
            // (markReady) and a checked-change listener (mCheckedCallback), and a user tap fires
            // both.
            this.checkBox.setOnClickListener(mCheckBoxClickListener);
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, mCheckedCallback);
            this.mRootLayout.setOnClickListener(mRowClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // The spacer follows the checkbox, so hiding the checkbox removes its spacing as well.
            this.checkBox.setVisibility(checkBoxVisibility);
            this.spacer.setVisibility(checkBoxVisibility);
        }
    }
}
