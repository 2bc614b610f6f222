/*
 * Binds one contact row of an invite list: a checkbox, an avatar, a name and a code text are
 * filled from a Contacts object, and taps are routed to an InviteViewModel. Setters store the
 * Contacts and the presenter, raise bits in dirtyFlags and request a rebind. executeBindings later
 * copies and clears those bits and refreshes only the views that the bits cover. Checkbox changes
 * flow back into Contacts.setSelected through an inverse listener. Clicks go through two
 * ClickCallback instances into onCallbackClick.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.data.source.local.models.Contacts;

import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import invite.InviteViewModel;
import callback.ClickCallback;
import de.hdodenhof.circleimageview.CircleImageView;

public class ContactItemBindingImpl2 extends InviteItemBinding implements ClickCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds = null;

    /**
     * Inverse-binding hook fired when the checkbox's checked state changes. It writes the new
     * state back into the current Contacts, and does nothing while no Contacts is set.
     */
    private androidx.databinding.InverseBindingListener checkBoxListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean value = checkBox.isChecked();
            Contacts viewModel = mContacts;
            if ((viewModel != null) ? true : false) {
                viewModel.setSelected(value);
            }
        }
    };

    /**
     * Bit meanings: 0x1 item field changed, 0x2 contacts set, 0x4 presenter set, 0x8 full
     * invalidate. It starts at -1 (all bits) until the constructor's invalidateAll replaces it
     * with 0x8.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    private final View.OnClickListener actionClickListener;
    private final View.OnClickListener rootClickListener;

    public ContactItemBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View view) {

        // Collects 5 views (indices 0–4) by their binding tags; there are no included layouts and
        // no id-only views.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, includedLayouts, viewsWithIds));
    }

    private ContactItemBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] objectArray) {

        // Array slots map as: 1 checkbox, 2 avatar, 3 koi code text, 4 name text; 0 is the root,
        // stored below. The third argument 1 matches the single observed field id 0 handled in
        // onFieldChange.
        super(bindingComponent, view, 1, (AppCompatCheckBox) objectArray[1], (TextView) objectArray[4], (CircleImageView) objectArray[2], (TextView) objectArray[3]);

        this.checkBox.setTag(null);
        this.nameText.setTag(null);
        this.avatarImage.setTag(null);
        this.koiCodeText.setTag(null);

        this.rootLayout = (ConstraintLayout) objectArray[0];
        this.rootLayout.setTag(null);

        // Attaches this binding to the root view so it can be looked up from that view.
        setRootTag(view);
        // Source ids 2 and 1 select the branch taken in onCallbackClick.
        this.actionClickListener = new ClickCallback(this, 2);
        this.rootClickListener = new ClickCallback(this, 1);
        // Runs last, after every view and listener is in place, so the first binding pass sees bit
        // 0x8 and wires the listeners.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that the setters and executeBindings use to change
        // them.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Reacts only to sub-field id 0, meaning the whole observed object changed, and marks bit 0x1;
     * any other sub-field returns false and marks nothing.
     */
    private boolean onChangeItemViewModel(AvatarHolder data, int subFieldId) {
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
                return onChangeItemViewModel((AvatarHolder) object, subFieldId);
        }
        return false;
    }

    @Override
    public void setItem(AvatarHolder item) {
        // Only stores the field: it sets no dirty bit and requests no rebind, so this call alone
        // refreshes no view.
        this.mItem = item;
    }

    @Override
    public void setContacts(Contacts contacts) {
        this.mContacts = contacts;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Notifies listeners of property id 6. Bit 0x2 then makes the scheduled executeBindings
        // re-read every contact-driven view.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setPresenter(InviteViewModel presenter) {
        this.mPresenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the flags atomically, so a change that arrives during this pass
            // marks a new pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Contacts contacts = mContacts;

        boolean isSelected = false;
        String avatarGlobal = null;
        String koiCode = null;
        String customizeName = null;
        String deviceType = null;
        Drawable drawable = null;

        String displayedName = null;
        boolean isDevice = false;
        String name = null;
        boolean customizeNameEmpty = false;

        // 10 is 0x2 | 0x8: the contacts were replaced, or everything was invalidated.
        if ((dirtyFlags & 10) != 0) {
            if (contacts != null) {
                isSelected = contacts.getSelected();
                avatarGlobal = contacts.getAvatarGlobal();
                koiCode = contacts.getKoiCode();
                customizeName = contacts.getCustomizeName();
                deviceType = contacts.getDeviceType();
            }

            // A null customizeName counts as not empty. displayedName below then takes
            // customizeName itself and stays null.
            customizeNameEmpty = customizeName != null ? customizeName.isEmpty() : false;
            if ((dirtyFlags & 10) != 0) {
                // Bits 32/16 are set only in the local copy; bit 32 gates the getDisplayName
                // lookup below.
                dirtyFlags |= customizeNameEmpty ? (long) 32 : (long) 16;
            }

            // Calling equals on the literal keeps a null deviceType from throwing; null simply
            // gives false.
            isDevice = "NAS".equals(deviceType) || "QNE".equals(deviceType);
            if ((dirtyFlags & 10) != 0) {
                dirtyFlags |= isDevice ? (long) 128 : (long) 64;
            }

            // NAS/QNE devices get the device placeholder, others the default one
            Context ctx = isDevice
                    ? this.avatarImage.getContext()
                    : this.avatarImage.getContext();
            // Chooses the placeholder drawable passed to loadImage for when avatarGlobal gives no
            // image.
            int resId = isDevice
                    ? com.zendavel.koimeeter.R.drawable.ic_contacts_device
                    : com.zendavel.koimeeter.R.drawable.ic_contacts_default;

            drawable = AppCompatResources.getDrawable(ctx, resId);
        }

        // The display name is fetched only when customizeName is empty. For example, customizeName
        // "" with display name "Ann" shows "Ann", while customizeName "Bob" shows "Bob".
        if ((dirtyFlags & 32) != 0) {
            if (contacts != null) {
                name = contacts.getDisplayName();
            }
        }

        if ((dirtyFlags & 10) != 0) {
            displayedName = customizeNameEmpty ? name : customizeName;
        }

        if ((dirtyFlags & 10) != 0) {
            // All four views are refreshed together from the values read above. A null contacts
            // therefore unchecks the box and clears both texts.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, isSelected);
            TextViewBindingAdapter.setText(this.nameText, displayedName);
            ImageBindingAdapter.loadImage(this.avatarImage, avatarGlobal, drawable);
            TextViewBindingAdapter.setText(this.koiCodeText, koiCode);
        }

        // Listeners are attached only on a full invalidate, so replacing contacts or the presenter
        // does not rewire them.
        if ((dirtyFlags & 8) != 0) {
            this.checkBox.setOnClickListener(actionClickListener);
            // With a null checked-change listener, only checkBoxListener runs when the checked
            // state changes.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkBoxListener);
            this.rootLayout.setOnClickListener(rootClickListener);
        }
    }

    @Override
    public final void onCallbackClick(int sourceId, View callbackArg) {
        switch (sourceId) {
            case 2: {
                Contacts resolved = mContacts;
                InviteViewModel resolved2 = mPresenter;
                boolean hasResolved = (resolved2 != null) ? true : false;
                if (hasResolved) {
                    resolved2.emitContact(resolved);
                }
                break;
            }
            case 1: {
                Contacts resolved = mContacts;
                InviteViewModel resolved2 = mPresenter;
                boolean hasResolved = (resolved2 != null) ? true : false;
                if (hasResolved) {
                    resolved2.toggleSelection(resolved);
                }
                break;
            }
        }
    }
}
