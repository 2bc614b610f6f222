/*
 * Binds an account-settings form to an AccountSettingViewModel. Four text fields and an avatar
 * image each follow one LiveData, and the text fields write user edits back to that same LiveData.
 * executeBindings fetches each LiveData from the view model, registers it under a fixed slot and
 * reads its value; onFieldChange turns a later change in a slot into that slot's own dirty bit, so
 * only the matching view is refreshed. setViewModel sets bit 0x20, which every view mask includes,
 * and the full-pass bit 0x40 also installs the four text watchers.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.rengwuxian.materialedittext.MaterialEditText;

import adapter.ImageBindingAdapter;
import app.connectivity.AccountSettingViewModel;
import de.hdodenhof.circleimageview.CircleImageView;

public class UserProfileBinding extends FragmentAccountSettingBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but carry no data; the static block maps them into array slots 6 to 10.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Runs on each text change in inputOne, but is installed only on a full rebind. It sets
     * viewModel.deviceName only when viewModel and deviceName are both non-null; otherwise the
     * edit is dropped silently.
     */
    private InverseBindingListener mDeviceNameTextChanged = new InverseBindingListener() { // inverse binding
        @Override
        public void onChange() {
            // Inverse of viewModel.deviceName.getValue()
            String deviceNameGet= TextViewBindingAdapter.getTextString(inputOne);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AccountSettingViewModel viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel.getDeviceName() != null
            boolean viewModelDeviceName1 = false;
            // viewModel.deviceName
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName = null;
            if (viewModelJavaLangObjectNull) {


                viewModelDeviceName = viewModel.getDeviceName();

                viewModelDeviceName1 = (viewModelDeviceName) != (null);
                if (viewModelDeviceName1) {




                    viewModelDeviceName.setValue(((java.lang.String) (deviceNameGet)));
                }
            }
        }
    };
    /**
     * Reads inputTwo and writes the text to viewModel.email only when both viewModel and email are
     * non-null; otherwise the edit is dropped.
     */
    private InverseBindingListener mEmailTextChanged = new InverseBindingListener() { // inverse binding
        @Override
        public void onChange() {
            // Inverse of viewModel.email.getValue()
            String emailGet= TextViewBindingAdapter.getTextString(inputTwo);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AccountSettingViewModel viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel.getEmail() != null
            boolean viewModelEmail1 = false;
            // viewModel.email
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail = null;
            if (viewModelJavaLangObjectNull) {


                viewModelEmail = viewModel.getEmail();

                viewModelEmail1 = (viewModelEmail) != (null);
                if (viewModelEmail1) {




                    viewModelEmail.setValue(((java.lang.String) (emailGet)));
                }
            }
        }
    };
    /**
     * Reads inputThree and writes to viewModel.userName, matching the forward binding of
     * inputThree in executeBindings.
     */
    private InverseBindingListener mUserNameTextChanged = new InverseBindingListener() { // inverse binding
        @Override
        public void onChange() {
            // Inverse of viewModel.userName.getValue()
            String userNameGet= TextViewBindingAdapter.getTextString(inputThree);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AccountSettingViewModel viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel.getUserName() != null
            boolean viewModelUserName1 = false;
            // viewModel.userName
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUserName = null;
            if (viewModelJavaLangObjectNull) {


                viewModelUserName = viewModel.getUserName();

                viewModelUserName1 = (viewModelUserName) != (null);
                if (viewModelUserName1) {




                    viewModelUserName.setValue(((java.lang.String) (userNameGet)));
                }
            }
        }
    };
    /**
     * Reads inputFour and writes to viewModel.phone, matching the forward binding of inputFour.
     */
    private InverseBindingListener mPhoneTextChanged = new InverseBindingListener() { // inverse binding
        @Override
        public void onChange() {
            // Inverse of viewModel.phone.getValue()
            String phoneGet= TextViewBindingAdapter.getTextString(inputFour);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AccountSettingViewModel viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel.getPhone() != null
            boolean viewModelPhone1 = false;
            // viewModel.phone
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhone = null;
            if (viewModelJavaLangObjectNull) {


                viewModelPhone = viewModel.getPhone();

                viewModelPhone1 = (viewModelPhone) != (null);
                if (viewModelPhone1) {




                    viewModelPhone.setValue(((java.lang.String) (phoneGet)));
                }
            }
        }
    };
    /**
     * Starts at -1, and the constructor's invalidateAll replaces it with 0x40. The meaning of each
     * bit is listed in the flag mapping at the end.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.select_user_image, 6);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.textView4, 7);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.textView5, 8);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.textView6, 9);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.textView7, 10);
    }

    public UserProfileBinding(DataBindingComponent bindingComponent, View root) {
        // Eleven slots: 0 to 5 are the tagged views and 6 to 10 are the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private UserProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of LiveData slots registered in executeBindings, 0 through 4.
        super(bindingComponent, root, 5
            , (MaterialEditText) bindings[2]
            , (MaterialEditText) bindings[5]
            , (MaterialEditText) bindings[3]
            , (MaterialEditText) bindings[4]
            , (NestedScrollView) bindings[0]
            , (CircleImageView) bindings[1]
            , (ImageButton) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            );
        this.inputOne.setTag(null);
        this.inputTwo.setTag(null);
        this.inputThree.setTag(null);
        this.inputFour.setTag(null);
        this.scrollView.setTag(null);
        this.avatarImage.setTag(null);
        setRootTag(root);

        // Forces the first full pass, so every field is filled and every watcher is attached.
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
                // Overwrites the pending bits with 0x40, which is part of every mask in
                // executeBindings, so all views are refreshed and the watchers are installed.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the updateLiveDataRegistration index: 0 avatarUrl, 1 phone, 2 email, 3
        // deviceName, 4 userName.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAvatarUrl((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelPhone((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDeviceName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelUserName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * A value change (fieldId 0) sets bit 0x1, so mask 0x61 reloads only the avatar.
     */
    private boolean onChangeViewModelAvatarUrl(androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAvatarUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A phone change sets 0x2, so mask 0x62 refreshes only inputFour.
     */
    private boolean onChangeViewModelPhone(androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhone, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * An email change sets 0x4, so mask 0x64 refreshes only inputTwo.
     */
    private boolean onChangeViewModelEmail(androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * A device name change sets 0x8, so mask 0x68 refreshes only inputOne.
     */
    private boolean onChangeViewModelDeviceName(androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * A user name change sets 0x10, so mask 0x70 refreshes only inputThree.
     */
    private boolean onChangeViewModelUserName(androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(AccountSettingViewModel ViewModel) {

        // Bit 0x20 is in every per-field mask, so a new view model re-fetches and re-registers all
        // five LiveData and refreshes every view. The watchers stay as they were, since they
        // depend only on 0x40.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means LiveData changes that arrive during this pass
        // set bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String avatarUrlGet = null;
        AccountSettingViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail = null;
        java.lang.String emailOfViewModel = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAvatarUrl = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhone = null;
        java.lang.String phoneOfViewModel = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName = null;
        java.lang.String deviceNameOfViewModel = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUserName = null;
        java.lang.String userName2Ofviewmodel = null;

        // Mask 0x7f covers all seven bits. Each inner mask is one field bit plus 0x20 and 0x40;
        // for example, if only email changed, dirtyFlags is 0x4, only the 0x64 block runs and only
        // inputTwo is set.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    // read viewModel.getAvatarUrl()
                    viewModelAvatarUrl = viewModel != null ? viewModel.getAvatarUrl() : null;
                    // Follows the current view model: a null view model or LiveData registers
                    // nothing and leaves avatarUrlGet null.
                    updateLiveDataRegistration(0, viewModelAvatarUrl);


                    if(viewModelAvatarUrl != null) {
                        // read viewModel.avatarUrl.getValue()
                        avatarUrlGet = viewModelAvatarUrl.getValue();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    // read viewModel.getPhone()
                    viewModelPhone = viewModel != null ? viewModel.getPhone() : null;
                    // Slot 1 registration; a null view model or LiveData leaves phoneOfViewModel
                    // null.
                    updateLiveDataRegistration(1, viewModelPhone);


                    if(viewModelPhone != null) {
                        // read viewModel.phone.getValue()
                        phoneOfViewModel = viewModelPhone.getValue();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    // read viewModel.getEmail()
                    viewModelEmail = viewModel != null ? viewModel.getEmail() : null;
                    updateLiveDataRegistration(2, viewModelEmail);


                    if(viewModelEmail != null) {
                        // read viewModel.email.getValue()
                        emailOfViewModel = viewModelEmail.getValue();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    // read viewModel.getDeviceName()
                    viewModelDeviceName = viewModel != null ? viewModel.getDeviceName() : null;
                    updateLiveDataRegistration(3, viewModelDeviceName);


                    if(viewModelDeviceName != null) {
                        // read viewModel.deviceName.getValue()
                        deviceNameOfViewModel = viewModelDeviceName.getValue();
                    }
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    // read viewModel.getUserName()
                    viewModelUserName = viewModel != null ? viewModel.getUserName() : null;
                    updateLiveDataRegistration(4, viewModelUserName);


                    if(viewModelUserName != null) {
                        // read viewModel.userName.getValue()
                        userName2Ofviewmodel = viewModelUserName.getValue();
                    }
            }
        }
        // The adapter skips the update when the text already matches, so a watcher writing the
        // same value back into deviceName does not loop.
        if ((dirtyFlags & 0x68L) != 0) {

            TextViewBindingAdapter.setText(this.inputOne, deviceNameOfViewModel);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // Runs only in a full pass. The last argument is called on every text change and is
            // the inverse listener, which pushes the edit into its LiveData.
            TextViewBindingAdapter.setTextWatcher(this.inputOne, null, null, null, mDeviceNameTextChanged);
            TextViewBindingAdapter.setTextWatcher(this.inputTwo, null, null, null, mEmailTextChanged);
            TextViewBindingAdapter.setTextWatcher(this.inputThree, null, null, null, mUserNameTextChanged);
            TextViewBindingAdapter.setTextWatcher(this.inputFour, null, null, null, mPhoneTextChanged);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.inputTwo, emailOfViewModel);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            TextViewBindingAdapter.setText(this.inputThree, userName2Ofviewmodel);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            TextViewBindingAdapter.setText(this.inputFour, phoneOfViewModel);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // Fetches the default avatar drawable each time this block runs and hands it to
            // loadImage together with the URL, which may be null.
            ImageBindingAdapter.loadImage(this.avatarImage, avatarUrlGet, AppCompatResources.getDrawable(this.avatarImage.getContext(), com.zendavel.koimeeter.R.drawable.ic_default_avatar));
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.avatarUrl
        flag 1 (0x2L): viewModel.phone
        flag 2 (0x4L): viewModel.email
        flag 3 (0x8L): viewModel.deviceName
        flag 4 (0x10L): viewModel.userName
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
