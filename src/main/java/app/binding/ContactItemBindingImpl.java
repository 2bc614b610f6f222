/*
 * Binds one contact row. A Contacts object supplies the name, avatar and code texts, and a
 * ContactsSearchAdapter receives row clicks. setContacts marks bit 0x2 and requests a rebind,
 * after which executeBindings chooses the name text and the placeholder avatar drawable and writes
 * all three views. A single ClickCallback built in the constructor is attached to the root on the
 * first full pass; on a click it reads the current adapter and contact and calls onItemClick.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickCallback;

import com.zendavel.koimeeter.R;

import adapter.ImageBindingAdapter;

public class ContactItemBindingImpl extends ContactItemSearchBinding implements ClickCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Created once with source id 1; its clicks arrive in onCallbackClick.
     */
    private final android.view.View.OnClickListener mCallback;
    // dirty flag: 0x1 handler, 0x2 contacts, 0x4 viewModel, 0x8 rebind all
    private long mDirtyFlags = -1L;

    public ContactItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContactItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves observer slot 0, which onFieldChange treats as an
        // AvatarHolder.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.nameText.setTag(null);
        this.avatarImage.setTag(null);
        this.koiCodeText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new ClickCallback(this, 1);
        // Sets only the full-rebind bit 0x8, so the first pass writes every view and attaches the
        // row's click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable app.main2.ContactsSearchAdapter ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // No mask in executeBindings tests 0x4, so a new adapter changes no view; the adapter
            // is only read when a click arrives.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable common.AvatarHolder Handler) {
        // Only stores the handler: no dirty bit is set and no rebind is requested, and
        // executeBindings never reads it.
        this.mHandler = Handler;
    }
    @Override
    public void setContacts(@Nullable com.zendavel.koimeeter.data.source.local.models.Contacts Contacts) {
        this.mContacts = Contacts;
        synchronized(this) {
            // Bit 0x2 is part of the 0xa mask, so the next pass rereads every field of the
            // contact.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((common.AvatarHolder) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (fieldId 0) sets 0x1 and returns true to ask for a rebind; any
     * specific property id is ignored.
     */
    private boolean onChangeItem(common.AvatarHolder Item, int fieldId) {
        // 0 means any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onCallbackClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        app.main2.ContactsSearchAdapter viewModel = mViewModel;
        // contacts
        com.zendavel.koimeeter.data.source.local.models.Contacts contacts = mContacts;

        // The adapter and contact are read at click time, so the click reports the contact
        // currently set even if a rebind is pending. A null contact is passed through, and with no
        // adapter the click is dropped. sourceId is not checked because 1 is the only source.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onItemClick(contacts);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zendavel.koimeeter.data.source.local.models.Contacts contacts = mContacts;
        java.lang.String contactsDisplayName = null;
        java.lang.String contactsCustomizeName = null;
        java.lang.String contactsAvatarGlobal = null;
        java.lang.String contactsDeviceType = null;
        boolean contactsCustomizeNameIsEmpty = false;
        java.lang.String contactsKoiCode = null;
        android.graphics.drawable.Drawable drawableValue = null;
        java.lang.String contactsCustomizeNameJavaLangStringIsEmpty = null;

        // Mask 0xa means contacts (0x2) or full rebind (0x8). With a null contact every field
        // stays null, so the name and code texts are cleared and the default placeholder is
        // chosen.
        if ((dirtyFlags & 0xaL) != 0) {
            if (contacts != null) {
                // read contacts.customizeName
                contactsCustomizeName = contacts.getCustomizeName();
                // read contacts.avatarGlobal
                contactsAvatarGlobal = contacts.getAvatarGlobal();
                // read contacts.deviceType
                contactsDeviceType = contacts.getDeviceType();
                // read contacts.koiCode
                contactsKoiCode = contacts.getKoiCode();
            }

            // A null customize name leaves contactsCustomizeNameIsEmpty false, so the name text
            // below takes that null rather than the display name; only an empty string falls back.
            if (contactsCustomizeName != null) {
                // read contacts.customizeName.isEmpty()
                contactsCustomizeNameIsEmpty = contactsCustomizeName.isEmpty();
            }
            // These branch bits exist only in the local copy. Of 0x10, 0x20, 0x40 and 0x80, only
            // 0x80 is read below, to decide whether the display name must be fetched.
            if ((dirtyFlags & 0xaL) != 0) {
                if(contactsCustomizeNameIsEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

            // read contacts.deviceType is "NAS" or "QNE"
            boolean deviceTypeInNASQNE = false;
            // Calling equals on the literals tolerates a null device type, which then matches
            // neither value.
            deviceTypeInNASQNE = "NAS".equals(contactsDeviceType) || "QNE".equals(contactsDeviceType);
            if ((dirtyFlags & 0xaL) != 0) {
                if(deviceTypeInNASQNE) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

            // Rows whose device type is "NAS" or "QNE" get ic_contacts_device as the placeholder;
            // all others, including a null type, get ic_contacts_default.
            drawableValue = AppCompatResources.getDrawable(avatarImage.getContext(),
                    deviceTypeInNASQNE ? R.drawable.ic_contacts_device : R.drawable.ic_contacts_default);
        }
        // Example: a customize name of "" gives isEmpty true, which sets 0x80, so the display name
        // is read and shown. A customize name of "abc" sets 0x40 instead, so the display name is
        // skipped and "abc" is shown.
        if ((dirtyFlags & 0x80L) != 0) {

                if (contacts != null) {
                    // read contacts.displayName
                    contactsDisplayName = contacts.getDisplayName();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

                if (contactsCustomizeNameIsEmpty) {
                    contactsCustomizeNameJavaLangStringIsEmpty = contactsDisplayName;
                }
                else {
                    contactsCustomizeNameJavaLangStringIsEmpty = contactsCustomizeName;
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, contactsCustomizeNameJavaLangStringIsEmpty);
            // The avatar string and the chosen placeholder drawable are handed together to
            // ImageBindingAdapter.loadImage.
            ImageBindingAdapter.loadImage(this.avatarImage, contactsAvatarGlobal, drawableValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.koiCodeText, contactsKoiCode);
        }
        // mCallback is final, so only the full-rebind pass needs to attach it; later passes have
        // nothing to change.
        if ((dirtyFlags & 0x8L) != 0) {
            this.rootLayout.setOnClickListener(mCallback);
        }
    }
}
