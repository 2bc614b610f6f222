package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import adapter.ImageBindingAdapter;
import app.main2.PrefViewModel;
import callback.ClickCallback;
import com.zendavel.koimeeter.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds layout_my_koicode, the header with my avatar, display name and KoiCode, to the
 * PrefViewModel of the screen that includes it; a tap on the QR icon asks that view model for my
 * QR code. Dirty bits: 0x1 avatar URL, 0x2 display name, 0x4 KoiCode (the three observed LiveData),
 * 0x8 view model, 0x10 full rebind.
 */
public class LayoutMyKoicodeBinding extends ContactSummaryBinding implements ClickCallback.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private final View.OnClickListener qrCodeClickListener;

    private long mDirtyFlags = -1L;

    public LayoutMyKoicodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, all found by tag: 0 the root row, 1 avatar, 2 name, 3 KoiCode, 4 QR icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LayoutMyKoicodeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed fields: 0 the avatar URL, 1 the display name, 2 the KoiCode.
        super(bindingComponent, root, 3, (ImageView) bindings[4], (LinearLayout) bindings[0],
                (TextView) bindings[2], (TextView) bindings[3], (CircleImageView) bindings[1]);
        this.icon.setTag(null);
        this.container.setTag(null);
        this.nameText.setTag(null);
        this.numberText.setTag(null);
        this.avatar.setTag(null);
        setRootTag(root);
        this.qrCodeClickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable PrefViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a change of the whole value (field id 0) marks the LiveData's bit.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    /** The QR icon (source id 1): the view model shows my QR code. Ignored without a view model. */
    @Override
    public final void onCallbackClick(int sourceId, View view) {
        PrefViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.requestResult();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PrefViewModel viewModel = this.viewModel;
        String avatarUrl = null;
        String displayName = null;
        String koiCode = null;
        // Each value is read again on its own change, a new view model (0x8) or a full rebind.
        if ((dirtyFlags & 0x19L) != 0) {
            LiveData<String> avatarData = viewModel != null ? viewModel.getFirstValue() : null;
            updateLiveDataRegistration(0, avatarData);
            avatarUrl = avatarData != null ? avatarData.getValue() : null;
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            LiveData<String> nameData = viewModel != null ? viewModel.getSecondValue() : null;
            updateLiveDataRegistration(1, nameData);
            displayName = nameData != null ? nameData.getValue() : null;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            LiveData<String> koiCodeData = viewModel != null ? viewModel.getThirdValue() : null;
            updateLiveDataRegistration(2, koiCodeData);
            koiCode = koiCodeData != null ? koiCodeData.getValue() : null;
        }
        if ((dirtyFlags & 0x19L) != 0) {
            ImageBindingAdapter.loadImage(this.avatar, avatarUrl,
                    AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.ic_contacts_default));
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.nameText, displayName);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.numberText,
                    this.numberText.getResources().getString(R.string.my_koicode, koiCode));
        }
        // The listener reads the view model when tapped, so it is installed once.
        if ((dirtyFlags & 0x10L) != 0) {
            this.icon.setOnClickListener(qrCodeClickListener);
        }
    }
}
