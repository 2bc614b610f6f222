/*
 * Fills one call history row from a History record and forwards the row's gestures to a
 * HistoryViewModel. executeBindings reads the name, code, time, avatar URL and device type, loads
 * the avatar with a device-dependent fallback icon, and sets the status icon. It also lets
 * ImageBindingAdapter decide the name and number visibility from the record. A tap calls
 * requestDelete with the current record, and a long press returns requestSelect's result.
 * setHistory and setViewModel mark dirty bits and request a rebind, and executeBindings applies
 * those bits and clears them under the lock.
 */
package app.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import callback.ClickCallback;
import callback.LongClickCallback;
import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import app.main2.HistoryViewModel;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.History;

import de.hdodenhof.circleimageview.CircleImageView;

public class HistoryItemBindingImpl extends CallHistoryItemBinding implements ClickCallback.Listener,
        LongClickCallback.OnLongClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id table is needed, because all six views, root included, are located by their binding
     * tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final View.OnClickListener clickListener;
    @Nullable
    private final View.OnLongClickListener longClickListener;
    /**
     * Starts with all bits set, then invalidateAll narrows it to 0x8. Bits: 0x1 is a holder
     * change, 0x2 is history, 0x4 is view model and 0x8 is a full rebind.
     */
    private long mDirtyFlags = -1L;

    public HistoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private HistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves observer slot 0, the only slot onFieldChange handles.
        super(bindingComponent, root, 1,
                (CircleImageView) bindings[1], (TextView) bindings[5],
                (ImageView) bindings[2], (TextView) bindings[4], (TextView) bindings[3]
        );

        this.avatarImage.setTag(null);
        this.nameText.setTag(null);
        this.statusImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText.setTag(null);
        this.numberText.setTag(null);
        setRootTag(root);
        // The click callback gets id 1 and the long-click callback id 2. Neither handler switches
        // on the id, so each gesture has exactly one action.
        this.clickListener = new ClickCallback(this, 1);
        this.longClickListener = new LongClickCallback(this, 2);

        invalidateAll();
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
        synchronized(this) {
                // A full rebind replaces all other bits, since 0x8 is included in both masks
                // tested in executeBindings.
                mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((AvatarHolder) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(AvatarHolder ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setItem(@Nullable AvatarHolder Item) {
        // Stores the holder in mCallHistoryItem without setting a dirty bit or requesting a
        // rebind, so this call does not refresh the row.
        this.mCallHistoryItem = Item;
    }
    @Override
    public void setHistory(@Nullable History History) {
        // Bit 0x2 is part of mask 0xa, so a new record recomputes every text, the status icon and
        // the fallback avatar.
        this.mHistory = History;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
            notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable HistoryViewModel viewModel) {
        // The view model is read only when a gesture arrives, so bit 0x4 matches no mask in
        // executeBindings and this call updates no view.
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
            notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final boolean onCallbackLongClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        // history
        History history = mHistory;
        // userViewModel
        HistoryViewModel userViewModel = mViewModel;
        // userViewModel != null
        boolean userViewModelJavaLangObjectNull = false;

        // Returns requestSelect's result, so the view model decides whether the long press is
        // consumed. With no view model it returns false and the press counts as unhandled.
        userViewModelJavaLangObjectNull = (userViewModel) != (null);
        if (userViewModelJavaLangObjectNull) {

            boolean result = userViewModel.requestSelect(history);
            return result;
        }
        return false;
    }
    @Override
    public final void onCallbackClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        // history
        History history = mHistory;
        // userViewModel != null
        boolean userViewModelJavaLangObjectNull = false;
        // userViewModel
        HistoryViewModel userViewModel = mViewModel;

        // A tap with no view model does nothing; otherwise the current record, which may be null,
        // is passed to requestDelete.
        userViewModelJavaLangObjectNull = (userViewModel) != (null);
        if (userViewModelJavaLangObjectNull) {

            userViewModel.requestDelete(history);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock means a setter that runs during this pass
            // schedules the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        // history.partnerName
        java.lang.String historyPartnerName = null;
        // history
        History history = mHistory;
        Drawable avatarImageAndroidDrawableDrawableHistoryIsHasNasHistoryImageDrawableIcContactsDefault = null;
        // history.time
        java.lang.String historyTime = null;
        // history.deviceType
        java.lang.String historyDeviceType = null;
        // history.avatarGlobal
        java.lang.String historyAvatarGlobal = null;
        // history.koiCode
        java.lang.String historyKoiCode = null;
        // history.deviceType is "NAS" or "QNE"
        boolean isHasNas = false;
        // avatarImage.getContext()
        Context avatarImageGetContext = null;
        // isHasNas ? @drawable/ic_contacts_device : @drawable/ic_contacts_default
        int itemHistoryIsHasNasAndroidDrawableIcContactsDeviceAndroidDrawableIcContactsDefault = 0;

        // Runs on a history change or a full rebind (0x2 | 0x8 = 0xa). With no History every
        // string stays null, so isHasNas is false and ic_contacts_default is used.
        if ((dirtyFlags & 0xaL) != 0) {

                if (history != null) {
                    // read history.partnerName
                    historyPartnerName = history.getPartnerName();
                    // read history.time
                    historyTime = history.getTime();
                    // read history.deviceType
                    historyDeviceType = history.getDeviceType();
                    // read history.avatarGlobal
                    historyAvatarGlobal = history.getAvatarGlobal();
                    // read history.koiCode
                    historyKoiCode = history.getKoiCode();
                }

                // the partner is a NAS or QNE device
                isHasNas = "NAS".equals(historyDeviceType) || "QNE".equals(historyDeviceType);
                                if((dirtyFlags & 0xaL) != 0) {
                                    if(isHasNas) {
                                            dirtyFlags |= 0x20L;
                                    }
                                    else {
                                            dirtyFlags |= 0x10L;
                                    }
                                }

                    // read avatarImage.getContext()
                    avatarImageGetContext = avatarImage.getContext();
                    // read isHasNas ? @drawable/ic_contacts_device : @drawable/ic_contacts_default
                    itemHistoryIsHasNasAndroidDrawableIcContactsDeviceAndroidDrawableIcContactsDefault = ((isHasNas) ? (R.drawable.ic_contacts_device) : (R.drawable.ic_contacts_default));

                // A partner whose device type is "NAS" or "QNE" gets ic_contacts_device
                // as the fallback avatar; any other partner gets ic_contacts_default.
                // AppCompatResources also inflates vector drawables on older platform versions.
                avatarImageAndroidDrawableDrawableHistoryIsHasNasHistoryImageDrawableIcContactsDefault = AppCompatResources.getDrawable(avatarImageGetContext, itemHistoryIsHasNasAndroidDrawableIcContactsDeviceAndroidDrawableIcContactsDefault);
        }
            // batch finished
            if ((dirtyFlags & 0xaL) != 0) {

                // Example: deviceType "NAS" with a null avatarGlobal hands loadImage a null URL
                // together with the ic_contacts_device drawable.
                ImageBindingAdapter.loadImage(this.avatarImage, historyAvatarGlobal, avatarImageAndroidDrawableDrawableHistoryIsHasNasHistoryImageDrawableIcContactsDefault);
                ImageBindingAdapter.setText(this.timeText, historyTime);
                ImageBindingAdapter.setStatusIcon(this.statusImage, history);
                TextViewBindingAdapter.setText(this.numberText, historyKoiCode);
                // The number and the name texts both take their visibility from the same History,
                // and each is set after its text.
                ImageBindingAdapter.setHistoryVisibility(this.numberText, history);
                TextViewBindingAdapter.setText(this.nameText, historyPartnerName);
                ImageBindingAdapter.setHistoryVisibility(this.nameText, history);
            }
        // Listeners are attached only in a full pass. They read mHistory and mViewModel when
        // fired, so later setter calls do not require attaching them again.
        if ((dirtyFlags & 0x8L) != 0) {

            this.rootLayout.setOnClickListener(clickListener);
            this.rootLayout.setOnLongClickListener(longClickListener);
        }
    }
}
