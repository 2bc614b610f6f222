/*
 * Fills the QR-code dialog's name, number and avatar views from the builder set through
 * setDialogInfo. The setter sets dirty bit 0x1 and requests a rebind; the constructor's
 * invalidateAll sets 0x2. Whenever either bit is set, executeBindings reads the builder's text,
 * deviceCode and avatar and pushes them into the views. With no builder, all three values stay
 * null. The two image views found only by id get no bindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.dialog.QRCodeDialog;

import adapter.ImageBindingAdapter;

public class QRCodeDialogBindingImpl extends QRCodeDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 4 and 5 hold the image views found by id. Slots 0 to 3 hold the card root, the
        // avatar, the name and the number, matching the casts in the private constructor.
        sViewsWithIds.put(R.id.imageView5, 4);
        sViewsWithIds.put(R.id.qrcode_image, 5);
    }

    private long mDirtyFlags = -1;

    public QRCodeDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private QRCodeDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means nothing is observed. Changes inside the builder after binding are
        // not shown until setDialogInfo or invalidateAll runs again.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[4], (android.widget.ImageView) bindings[5], (androidx.cardview.widget.CardView) bindings[0]
                , (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3], (de.hdodenhof.circleimageview.CircleImageView) bindings[1]);
        // The card is slot 0, the layout root, so its tag is cleared before setRootTag tags the
        // root with this binding.
        this.backgroundView.setTag(null);
        this.nameText.setTag(null);
        this.numberText.setTag(null);
        this.avatarImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2 is 0x2, which passes the 0x3 test. The first pass therefore writes the views even
            // before a builder is set, with null texts and a null avatar.
            mDirtyFlags = 2;
        }
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is nothing to report.
        return false;
    }

    @Override
    public void setDialogInfo(@Nullable QRCodeDialog.QRCodeDialogBuilder DialogInfo) {
        this.mDialogInfo = DialogInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the lock is released. A setDialogInfo that races this pass sets 0x1 again and
        // gets its own rebind.
        QRCodeDialog.QRCodeDialogBuilder dialogInfo = mDialogInfo;
        java.lang.String dialogDeviceCode = null;
        java.lang.String dialogText = null;
        java.lang.String dialogAvatar = null;

        // Example: after setDialogInfo alone, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the
        // values are read. After a pass with nothing set, dirtyFlags is 0 and both blocks are
        // skipped.
        if ((dirtyFlags & 0x3L) != 0) {

                if (dialogInfo != null) {
                    // read dialogInfo.deviceCode
                    dialogDeviceCode = dialogInfo.getDeviceCode();
                    // read dialogInfo.text
                    dialogText = dialogInfo.getText();
                    // read dialogInfo.avatar
                    dialogAvatar = dialogInfo.getAvatar();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.nameText, dialogText);
            TextViewBindingAdapter.setText(this.numberText, dialogDeviceCode);
                // Passes the avatar string and a default contact drawable to
                // ImageBindingAdapter.loadImage. The drawable is resolved from the avatar view's
                // context on each pass.
                ImageBindingAdapter
                        .loadImage(this.avatarImage,
                                dialogAvatar,
                                AppCompatResources.getDrawable(this.avatarImage.getContext(), R.drawable.ic_contacts_default));
        }
    }

}
