/*
 * Fills a contact row from its Contacts record and routes taps and long presses on the whole row
 * to the ContactsViewModel handler. setContacts and setHandler set dirty bits and request a
 * rebind. executeBindings then reads the record, chooses the shown name and placeholder and sets
 * the texts and image, attaching the two row listeners only on a full rebind. The callbacks read
 * contacts and handler when the event happens, so swapping either needs no reattachment.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;

import de.hdodenhof.circleimageview.CircleImageView;

import adapter.ImageBindingAdapter;
import callback.ClickCallback;
import callback.LongClickCallback;
import common.AvatarHolder;
import app.main2.ContactsViewModel;

/**
 * Binds a contact row: a name with fallback, an avatar with a type-based placeholder, and the
 * code. A tap selects the contact to call; a long press asks to rename it.
 */
public class ItemContactsBindingImpl
extends ItemContactsBinding
implements ClickCallback.Listener,
LongClickCallback.OnLongClickCallbackListener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null: no view is found by id alone, so all four slots from mapBindings are the bound views.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener mCallback32;
    private final View.OnLongClickListener mCallback33;
    private final ConstraintLayout mboundView0;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces this with 8.
     */
    private long mDirtyFlags = -1L;

    public ItemContactsBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private ItemContactsBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] arrobject) {
        // The 1 reserves one observed-field slot, which onFieldChange maps to the AvatarHolder;
        // slot 3 is the name, 1 the avatar and 2 the code.
        super(dataBindingComponent, view, 1, (TextView)arrobject[3], (CircleImageView)arrobject[1], (TextView)arrobject[2]);
        this.nameText.setTag(null);
        this.avatarImage.setTag(null);
        this.koiCodeText.setTag(null);
        this.mboundView0 = (ConstraintLayout)arrobject[0];
        this.mboundView0.setTag(null);
        this.setRootTag(view);
        // Ids 1 and 2 come back to the callbacks, which ignore them because each listener type has
        // a single action here.
        this.mCallback32 = new ClickCallback(this, 1);
        this.mCallback33 = new LongClickCallback(this, 2);
        this.invalidateAll();
    }

    private boolean onChangeViewModel(AvatarHolder avatarHolder, int n) {
        if (n != 0) return false;
        synchronized (this) {
            this.mDirtyFlags |= 1;
            return true;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) return false;
            return true;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 alone meets both the 10 mask for row contents and the 8 mask for listeners, so the
            // first pass does everything.
            this.mDirtyFlags = 8;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int n, Object object, int n2) {
        if (n != 0) return false;
        return this.onChangeViewModel((AvatarHolder)object, n2);
    }

    @Override
    public void setViewModel(AvatarHolder avatarHolder) {
        // Only stores the holder: no dirty bit and no rebind request, so this call alone does not
        // redraw the row.
        this.viewModel = avatarHolder;
    }

    @Override
    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        // 6 and 16 are property ids for this binding's observers, separate from the dirty bits.
        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setHandler(ContactsViewModel contactsViewModel) {
        this.handler = contactsViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final boolean onCallbackLongClick(int n, View view) {
        Contacts contacts = this.contacts;
        ContactsViewModel contactsViewModel = this.handler;
        boolean hasHandler = contactsViewModel != null;
        // With no handler the long press returns false and stays unconsumed; otherwise the
        // handler's result decides. contacts may still be null if setContacts has not run.
        if (!hasHandler) return false;
        return contactsViewModel.requestCustomizeName(contacts);
    }

    @Override
    public final void onCallbackClick(int n, View view) {
        Contacts contacts = this.contacts;
        ContactsViewModel contactsViewModel = this.handler;
        boolean hasHandler = contactsViewModel != null;
        // Taps before setHandler are dropped.
        if (!hasHandler) return;
        contactsViewModel.selectContact(contacts);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Flag 2 marks new contacts, 4 a new handler, 8 a full rebind; 16 to 128 record the chosen branches.
        Contacts contacts = this.contacts;
        boolean customizeNameEmpty = false;
        // 10 is bit 2 (contacts) plus bit 8 (full rebind); a handler change alone (bit 4) skips
        // all content work.
        long contactsFlags = dirtyFlags & 10;
        String name = null;
        String customizeName;
        String avatarGlobal;
        Drawable drawable;
        String koiCode;
        if (contactsFlags != 0) {
            String deviceType;
            if (contacts != null) {
                customizeName = contacts.getCustomizeName();
                avatarGlobal = contacts.getAvatarGlobal();
                deviceType = contacts.getDeviceType();
                koiCode = contacts.getKoiCode();
            } else {
                customizeName = null;
                avatarGlobal = null;
                deviceType = null;
                koiCode = null;
            }
            if (customizeName != null) {
                // Only an empty custom name sets customizeNameEmpty; a null name leaves it false.
                customizeNameEmpty = customizeName.isEmpty();
            }
            if (contactsFlags != 0) {
                if (customizeNameEmpty) {
                    // Bit 128 requests the display-name fallback read below; 64 marks the
                    // custom-name branch.
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            // "NAS" and "QNE" pick the device placeholder.
            boolean isDevice = "NAS".equals(deviceType) || "QNE".equals(deviceType);
            if ((dirtyFlags & 10) != 0) {
                dirtyFlags |= isDevice ? 32 : 16;
            }
            Context context;
            int drawableId;
            if (isDevice) {
                context = this.avatarImage.getContext();
                drawableId = R.drawable.ic_contacts_device;
            } else {
                context = this.avatarImage.getContext();
                drawableId = R.drawable.ic_contacts_default;
            }
            // Resolved on every content pass, even when an avatar URL is present, and passed to
            // loadImage beside that URL.
            drawable = AppCompatResources.getDrawable(context, drawableId);
        } else {
            drawable = null;
            customizeName = null;
            avatarGlobal = null;
            koiCode = null;
        }
        // Read only when bit 128 was set above, so getDisplayName is not called while a non-empty
        // custom name is shown.
        String displayName = (128 & dirtyFlags) != 0 && contacts != null ? contacts.getDisplayName() : null;
        long textFlags = 10 & dirtyFlags;
        if (textFlags != 0) {
            // Worked cases: custom name "Lab" shows Lab; "" shows the display name; null shows
            // null, because a null name leaves customizeNameEmpty false.
            name = customizeNameEmpty ? displayName : customizeName;
        }
        if (textFlags != 0) {
            TextViewBindingAdapter.setText(this.nameText, name);
            ImageBindingAdapter.loadImage(this.avatarImage, avatarGlobal, drawable);
            TextViewBindingAdapter.setText(this.koiCodeText, koiCode);
        }
        if ((dirtyFlags & 8) != 0) {
            // Listeners go on the root layout, so the whole row is the touch target.
            this.mboundView0.setOnClickListener(this.mCallback32);
            this.mboundView0.setOnLongClickListener(this.mCallback33);
        }
    }
}
