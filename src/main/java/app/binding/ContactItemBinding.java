/*
 * Binds one contact row (a checkbox, an avatar, a name text and a code text) to a Contacts object,
 * and sends clicks and check changes back. Setters record which inputs changed as bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * instance lock and refreshes only the views whose inputs changed. The checkbox state runs both
 * ways: forward from contacts.selected, and back through mSelectedChangedandroi2. Row and checkbox
 * clicks pass through two ClickCallback instances into onCallbackClick, which calls the handler
 * given to setHandler.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendavel.koimeeter.data.source.local.models.Contacts;

import callback.ClickCallback;
import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import app.main2.ContactsEditViewModel;
import de.hdodenhof.circleimageview.CircleImageView;

public class ContactItemBinding extends ItemContactsEditBinding implements ClickCallback.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Both are null, so mapBindings fills the bindings array only from tagged views; no included
     * layouts and no id-only views are mapped.
     */
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Inverse binding for the checkbox: on each checked change it copies isChecked() into
     * contacts.selected, and drops the change when contacts is null. It is attached to the
     * checkbox only in a full pass, when bit 0x8 is set.
     */
    private InverseBindingListener mSelectedChangedandroi2 = new InverseBindingListener() { // inverse binding
        @Override
        public void onChange() {
            // Inverse of contacts.selected
            boolean contactsSelected = selectCheckBox.isChecked();
            // contacts != null
            boolean contactsJavaLangObjectNull = false;
            // contacts
            Contacts contacts = ContactItemBinding.this.contacts;


            contactsJavaLangObjectNull = (contacts) != (null);
            if (contactsJavaLangObjectNull) {




                contacts.setSelected(contactsSelected);
            }
        }
    };
    /**
     * Starts at -1 (every bit set), and the constructor's invalidateAll then replaces it with 0x8.
     * The meaning of each bit is listed in the flag mapping at the end of the class.
     */
    private long mDirtyFlags = -1L;
    // views
    private final ConstraintLayout mRoot;
    /**
     * Both click listeners are built once in the constructor and attached to views only in the 0x8
     * pass of executeBindings.
     */
    private final View.OnClickListener mRowClickListener;
    private final View.OnClickListener mCheckBoxClickListener;

    public ContactItemBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 is the root ConstraintLayout and 1 to 4 are the four tagged child views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ContactItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of local observable fields, which matches the single case in
        // onFieldChange. Array slots map as 1 checkbox, 4 name text, 2 avatar and 3 code text.
        super(bindingComponent, root, 1
            , (AppCompatCheckBox) bindings[1]
            , (TextView) bindings[4]
            , (CircleImageView) bindings[2]
            , (TextView) bindings[3]
            );
        // Clears the layout tags that mapBindings used to find these views.
        this.selectCheckBox.setTag(null);
        this.nameText.setTag(null);
        this.avatarImage.setTag(null);
        this.koiCodeText.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // listeners
        mRowClickListener = new ClickCallback(this, 1);
        // Ids 1 and 2 are the sourceId values handled in onCallbackClick: 1 calls
        // toggleSelected, 2 calls markChanged.
        mCheckBoxClickListener = new ClickCallback(this, 2);

        // Queues a full pass, so the first executeBindings fills every view and attaches the
        // listeners.
        invalidateAll();
    }

    @Override

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set, including the initial -1 if it is checked before
            // invalidateAll runs.
            return mDirtyFlags != 0;
        }
    }

    @Override

    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: pending bits are replaced by 0x8, which is
                // part of both masks used in executeBindings (0xa for the content, 0x8 for the
                // listeners).
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is handled. Any other id returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeHandler((AvatarHolder) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 (a change of the whole object) sets bit 0x1 and returns true; any other
     * fieldId returns false.
     */
    private boolean onChangeHandler(AvatarHolder Handler, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(AvatarHolder ViewModel) {

        // Only stores the value: it sets no dirty bit, sends no property notification and requests
        // no rebind.
        this.viewModel = ViewModel;
    }
    @Override
    public void setContacts(Contacts Contacts) {

        // Bit 0x2 together with 0x8 forms mask 0xa, so the next pass re-reads every contact field
        // and refreshes all four views.
        this.contacts = Contacts;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setHandler(ContactsEditViewModel Handler) {

        // handler is read at click time in onCallbackClick, not in executeBindings. 0x4
        // appears in no view mask, so this rebind changes no view.
        this.handler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a setter that runs during this pass
        // queues its bits for the next pass instead of losing them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean contactsSelected = false;
        Contacts contacts = this.contacts;
        java.lang.String contactsAvatarGlobal = null;
        java.lang.String contactsKoiCode = null;
        java.lang.String contactsCustomizeName = null;
        java.lang.String componentNameDeviceType = null;
        java.lang.String contactsDisplayName = null;
        boolean contactsCustomizeNameIsEmpty = false;
        boolean componentNameDeviceTypeContainsString = false;
        Drawable componentNameDeviceTypeContainsStringAvatarImageContextR3drawableIcContactsDeviceAvatarImageContextR3drawableIcContactsDefault = null;

        // Mask 0xa means the contact changed (0x2) or a full pass is due (0x8). With contacts
        // null, every read keeps its default: unchecked, null texts and URL, and the default
        // avatar drawable.
        if ((dirtyFlags & 0xaL) != 0) {



                if (contacts != null) {
                    // read contacts.selected
                    contactsSelected = contacts.getSelected();
                    // read contacts.avatarGlobal
                    contactsAvatarGlobal = contacts.getAvatarGlobal();
                    // read contacts.koiCode
                    contactsKoiCode = contacts.getKoiCode();
                    // read contacts.customizeName
                    contactsCustomizeName = contacts.getCustomizeName();
                    // read contacts.deviceType
                    componentNameDeviceType = contacts.getDeviceType();
                }

                        // A null customizeName leaves isEmpty false, so the name text gets null.
                        // Only an empty string falls back to displayName.
                        if(contactsCustomizeName != null) {
                            // read contacts.customizeName.isEmpty()
                            contactsCustomizeNameIsEmpty = contactsCustomizeName.isEmpty();
                        }
                // Records which branch of the name choice applies, so displayName is read below
                // only when needed: 0x20 when customizeName is empty, 0x10 otherwise.
                if((dirtyFlags & 0xaL) != 0) {
                    if(contactsCustomizeNameIsEmpty) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                // read contacts.deviceType is "NAS" or "QNE"
                componentNameDeviceTypeContainsString = "NAS".equals(componentNameDeviceType) || "QNE".equals(componentNameDeviceType);
                // 0x80 or 0x40 records the result as in the flag map; the drawable choice below
                // reads the boolean directly.
                if((dirtyFlags & 0xaL) != 0) {
                    if(componentNameDeviceTypeContainsString) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

            // Example: a deviceType of "QNE" gives ic_contacts_device as the placeholder, and any
            // other value, or null, gives ic_contacts_default.
            if(componentNameDeviceTypeContainsString) {
                    // read AppCompatResources.getDrawable(avatarImage.Context, R.drawable.ic_contacts_device)
                    componentNameDeviceTypeContainsStringAvatarImageContextR3drawableIcContactsDeviceAvatarImageContextR3drawableIcContactsDefault = AppCompatResources.getDrawable(avatarImage.getContext(), com.zendavel.koimeeter.R.drawable.ic_contacts_device);
            }
            else {
                    // read AppCompatResources.getDrawable(avatarImage.Context, R.drawable.ic_contacts_default)
                    componentNameDeviceTypeContainsStringAvatarImageContextR3drawableIcContactsDeviceAvatarImageContextR3drawableIcContactsDefault = AppCompatResources.getDrawable(avatarImage.getContext(), com.zendavel.koimeeter.R.drawable.ic_contacts_default);
            }
        }
        // Bit 0x20 is set only in the pass above, so displayName is fetched only when
        // customizeName is "". Example: customizeName "" with displayName "Desk" shows "Desk", and
        // customizeName "Lab" shows "Lab" without reading displayName.
        if ((dirtyFlags & 0x20L) != 0) {

            if (contacts != null) {
                // read contacts.displayName
                contactsDisplayName = contacts.getDisplayName();
            }
        }
        java.lang.String contactsCustomizeName1 = null;
        if ((dirtyFlags & 0xaL) != 0) {

            contactsCustomizeName1 = ((contactsCustomizeNameIsEmpty) ? (contactsDisplayName) : (contactsCustomizeName));
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The adapter changes the checkbox only when the value differs, so the inverse
            // listener writing the same value back does not start a loop.
            CompoundButtonBindingAdapter.setChecked(this.selectCheckBox, contactsSelected);
            TextViewBindingAdapter.setText(this.nameText, contactsCustomizeName1);
            // Hands the avatar URL to loadImage together with the placeholder chosen from
            // deviceType.
            ImageBindingAdapter.loadImage(this.avatarImage, contactsAvatarGlobal, componentNameDeviceTypeContainsStringAvatarImageContextR3drawableIcContactsDeviceAvatarImageContextR3drawableIcContactsDefault);
            TextViewBindingAdapter.setText(this.koiCodeText, contactsKoiCode);
        }
        // Runs only in a full pass, so the click callbacks and the inverse checked listener are
        // attached once and not on every contact change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.selectCheckBox.setOnClickListener(mCheckBoxClickListener);
            // The null first argument chains no other OnCheckedChangeListener, so only the inverse
            // listener reacts to check changes.
            CompoundButtonBindingAdapter.setListeners(selectCheckBox, null, mSelectedChangedandroi2);
            this.mRoot.setOnClickListener(mRowClickListener);
        }
    }
    @Override
    public final void onCallbackClick(int sourceId , android.view.View callbackArg_0) {
        // handler
        ContactsEditViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // contacts
        Contacts contacts = this.contacts;



        switch(sourceId) {
            case 1: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {




                    handler.toggleSelected(contacts);
                }
                break;
            }
            case 2: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {




                    handler.markChanged();
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): contacts
        flag 2 (0x4L): handler
        flag 3 (0x8L): null
        flag 4 (0x10L): contacts.customizeName.isEmpty() is false
        flag 5 (0x20L): contacts.customizeName.isEmpty() is true
        flag 6 (0x40L): contacts.deviceType is "NAS" or "QNE" is false
        flag 7 (0x80L): contacts.deviceType is "NAS" or "QNE" is true
    flag mapping end*/
}
