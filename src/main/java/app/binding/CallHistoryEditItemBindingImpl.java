/*
 * Applies a History record to one edit-mode call history row and routes the row's input back.
 * executeBindings reads the record's name, code, time, avatar URL, device type and selected flag.
 * It then sets the texts, the avatar with a device-dependent fallback icon, the status icon, the
 * checkbox and the background colour. Setters mark bits in mDirtyFlags and request a rebind;
 * executeBindings takes and clears those bits under the lock and updates only the views they
 * cover. A row click calls the handler's toggleSelection, a checkbox click calls enterEditMode,
 * and every checked-state change is written back to History.setSelected through
 * selectedInverseListener.
 */
package app.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import callback.ClickCallback;
import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import app.main2.HistoryEditViewModel;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.History;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallHistoryEditItemBindingImpl extends CallHistoryEditItemBinding implements ClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id table is needed, because all seven views, root included, are found through their
     * binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final View.OnClickListener checkClickListener;
    @Nullable
    private final View.OnClickListener rowClickListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener selectedInverseListener = new InverseBindingListener() {
        // Runs whenever the checkbox's checked state changes, including a change made by
        // setChecked inside executeBindings. It copies the new state into the current History and
        // does nothing while no History is set.
        @Override
        public void onChange() {
            // Inverse of history.selected
            //         is history.setSelected(checkBox.isChecked())
            boolean historySelected = ((checkBox.isChecked()));
            // history != null
            boolean historyJavaLangObjectNull = false;
            // history
            History history = mHistory;

            historyJavaLangObjectNull = (history) != (null);
            if (historyJavaLangObjectNull) {

                history.setSelected(((boolean) (historySelected)));
            }
        }
    };
    /**
     * Starts with every bit set, so hasPendingBindings is true right after construction; the
     * constructor's invalidateAll then narrows it to 0x8. Bits: 0x1 is a holder change from
     * onChangeViewModel, 0x2 is history, 0x4 is handler and 0x8 is a full rebind.
     */
    private long mDirtyFlags = -1L;

    public CallHistoryEditItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated row and fills a seven-slot array: index 0 is the root
        // ConstraintLayout and indices 1 to 6 are the tagged child views, which the private
        // constructor casts to their types.
        this (bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));

    }
    private CallHistoryEditItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: checkbox 1, avatar 2, status image 3, name 4, code 5, time 6.
        // localFieldCount 1 reserves observer slot 0, the only slot onFieldChange handles.
        super(bindingComponent, root, 1,
                (CircleImageView) bindings[2], (TextView) bindings[6],
                (AppCompatCheckBox) bindings[1], (ImageView) bindings[3],
                (TextView) bindings[5], (TextView) bindings[4]
        );
        // initialize views
        this.avatarImage.setTag(null);
        // Like the avatar above, each view's tag is cleared to remove the marker mapBindings used
        // to find it, which leaves the tag free for other uses.
        this.timeText.setTag(null);
        this.checkBox.setTag(null);
        this.statusImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.koiCodeText.setTag(null);
        this.nameText.setTag(null);
        // Tags the root so that DataBindingUtil.getBinding can later return this binding from the
        // row view.
        setRootTag(root);
        // The ids given to ClickCallback are the cases onCallbackClick switches on: 2 for the
        // checkbox and 1 for the whole row.
        this.checkClickListener = new ClickCallback(this, 2);
        this.rowClickListener = new ClickCallback(this, 1);
        // Schedules the first full bind. That pass is what attaches the click and checked
        // listeners, since they are set under bit 0x8 alone.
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
                // Replaces the flags instead of ORing them in, because both masks tested in
                // executeBindings already contain 0x8, so the other bits would add nothing.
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
            // Only field id 0, meaning the whole object changed, marks bit 0x1; notifications for
            // single properties return false and cause no rebind.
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
    public void setViewModel(@Nullable AvatarHolder ViewModel) {
        // Only stores the holder: it sets no dirty bit and requests no rebind, so this call does
        // not refresh the row's views.
        this.mViewModel = ViewModel;
    }
    @Override
    public void setHistory(@Nullable History History) {
        // Marks bit 0x2, which executeBindings tests together with 0x8 through mask 0xa, and then
        // schedules the rebind.
        this.mHistory = History;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable HistoryEditViewModel Handler) {
        // The handler is read only when a click arrives, so bit 0x4 matches neither mask in
        // executeBindings and a handler change alone updates no view.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int callbackId, View callbackArg_0) {
        switch(callbackId) {
            // Checkbox click: requests edit mode, and is ignored while no handler is set. Writing
            // the checked state back into History happens separately, in selectedInverseListener.
            case 2: {
                // localize variables for thread safety
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                HistoryEditViewModel handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.enterEditMode();
                }
                break;
            }
            // Row click: the History is read at click time and passed to toggleSelection even when
            // it is null; only a missing handler makes the click do nothing.
            case 1: {
                // localize variables for thread safety
                // history
                History history = mHistory;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                HistoryEditViewModel handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                        handler.toggleSelection(history);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass sets
            // bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // history.selected
        boolean historySelected = false;
        // history.partnerName
        java.lang.String historyPartnerName = null;
        // history
        History history = mHistory;
        // history.time
        java.lang.String historyTime = null;
        // history.koiCode
        java.lang.String historyKoiCode = null;
        // history.deviceType
        java.lang.String historyDeviceType = null;
        // history.avatarGlobal
        java.lang.String historyAvatarGlobal = null;
        Drawable avatarImageAndroidDrawableDrawableHistoryIsHasNasHistoryImageDrawableIcContactsDefault = null;
        // history.deviceType is "NAS" or "QNE"
        boolean isHasNas = false;
        // avatarImage.getContext()
        Context avatarImageGetContext = null;
        // isHasNas ? @drawable/ic_contacts_device : @drawable/ic_contacts_default
        int itemHistoryIsHasNasAndroidDrawableIcContactsDeviceAndroidDrawableIcContactsDefault = 0;
        // resolved color of history.selected ? @color/history_selected_color : @android:color/transparent
        int historySelectedAndroidColorHoloGrayLightAndroidColorTransparent = 0;

        // Mask 0xa is history (0x2) or full rebind (0x8), and every value derived from history is
        // computed only then. With no History, the strings stay null and selected stays false, so
        // the row shows empty text, an unchecked box, a transparent background and the default
        // icon.
        if ((dirtyFlags & 0xaL) != 0) {

                        if (history != null) {
                            // read history.partnerName
                            historyPartnerName = history.getPartnerName();
                            // read history.time
                            historyTime = history.getTime();
                            // read history.koiCode
                            historyKoiCode = history.getKoiCode();
                            // read history.selected
                            historySelected = history.getSelected();
                            // read history.deviceType
                            historyDeviceType = history.getDeviceType();
                            // read history.avatarGlobal
                            historyAvatarGlobal = history.getAvatarGlobal();
                        }

                // Example: selected true resolves history_selected_color as the row background,
                // and false resolves android.R.color.transparent. getColorFromResource reads
                // either colour through the root view's context.
                if((dirtyFlags & 0xaL) != 0) {
                    if(historySelected) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                        // read history.selected ? @color/history_selected_color : @android:color/transparent
                        historySelectedAndroidColorHoloGrayLightAndroidColorTransparent = getColorFromResource(rootLayout, ((historySelected) ? (R.color.history_selected_color) : (android.R.color.transparent)));

            // the partner is a NAS or QNE device
            isHasNas = "NAS".equals(historyDeviceType) || "QNE".equals(historyDeviceType);

            // Example: deviceType "QNE" makes isHasNas true and picks ic_contacts_device. A null
            // deviceType fails both equals calls, since String.equals(null) is false, and picks
            // ic_contacts_default.
            if ((dirtyFlags & 0xaL) != 0) {
                        if(isHasNas) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
            }

                            // read isHasNas ? @drawable/ic_contacts_device : @drawable/ic_contacts_default
                            itemHistoryIsHasNasAndroidDrawableIcContactsDeviceAndroidDrawableIcContactsDefault = ((isHasNas) ? (R.drawable.ic_contacts_device) : (R.drawable.ic_contacts_default));
                            // read avatarImage.getContext()
                            avatarImageGetContext = avatarImage.getContext();

                        // Partners whose device type is "NAS" or "QNE" fall back to
                        // ic_contacts_device; all others fall back to ic_contacts_default.
                        avatarImageAndroidDrawableDrawableHistoryIsHasNasHistoryImageDrawableIcContactsDefault = AppCompatResources.getDrawable(avatarImageGetContext, itemHistoryIsHasNasAndroidDrawableIcContactsDeviceAndroidDrawableIcContactsDefault);
        }

        // batch finished
        if ((dirtyFlags & 0xaL) != 0) {

            // Every view in this block is written on each history or full-rebind pass, even when
            // its individual value is unchanged.
            ImageBindingAdapter.loadImage(this.avatarImage, historyAvatarGlobal, avatarImageAndroidDrawableDrawableHistoryIsHasNasHistoryImageDrawableIcContactsDefault);
            ImageBindingAdapter.setText(this.timeText, historyTime);
            // setChecked only touches the box when the value differs. An actual change fires
            // selectedInverseListener, which writes the same value back into History.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, historySelected);
            // The status icon and the name's visibility are given the whole History, so
            // ImageBindingAdapter decides them from the record rather than from a single field.
            ImageBindingAdapter.setStatusIcon(this.statusImage, history);
            // Converters.convertColorToDrawable wraps the resolved colour int in a ColorDrawable
            // before it becomes the background.
            ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(historySelectedAndroidColorHoloGrayLightAndroidColorTransparent));
            TextViewBindingAdapter.setText(this.koiCodeText, historyKoiCode);
            TextViewBindingAdapter.setText(this.nameText, historyPartnerName);
            ImageBindingAdapter.setHistoryVisibility(this.nameText, history);
        }
        // Listeners are attached only on a full rebind. They read mHistory and mHandler when
        // fired, so later setter calls do not require attaching them again.
        if ((dirtyFlags & 0x8L) != 0) {

            this.checkBox.setOnClickListener(checkClickListener);
            // Passes a null user listener together with selectedInverseListener, so each checked
            // change goes only to the write-back into History.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, (CompoundButton.OnCheckedChangeListener)null, selectedInverseListener);
            this.rootLayout.setOnClickListener(rowClickListener);
        }
    }
}
