/*
 * Fills a search result card from a SearchDeviceResult with a display name, a formatted code line
 * and an avatar with a type-based placeholder, and wires the positive button to a
 * UserInfoViewModel. setDeviceResult and setSearchViewModel set dirty bits and request a rebind.
 * executeBindings walks the result's nested info and avatars, checking for null at each level. The
 * button listener is one reused DeviceClickListener holding the current view model, or null when
 * there is none.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.remote.models.Avatars;
import com.zendavel.koimeeter.data.source.remote.models.Global;
import com.zendavel.koimeeter.data.source.remote.models.Info;
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult;

import de.hdodenhof.circleimageview.CircleImageView;

import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import ui.dialog.UserInfoViewModel;

public class SearchDeviceItemBinding
extends DialogUserInfoBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Cached so that repeated passes reuse one listener object and only change the view model it
     * holds.
     */
    private DeviceClickListener mDeviceResultPositiveClickListener;
    private long mDirtyFlags = -1L;
    private final CardView mboundView0;

    public SearchDeviceItemBinding(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private SearchDeviceItemBinding(DataBindingComponent dataBindingComponent, View view, Object[] arrobject) {
        // One observed-field slot, used for the AvatarHolder; slot 4 is the button, 2 the title, 3
        // the code and 1 the avatar.
        super(dataBindingComponent, view, 1, (AppCompatButton)arrobject[4], (TextView)arrobject[2], (TextView)arrobject[3], (CircleImageView)arrobject[1]);
        this.positiveButton.setTag(null);
        this.titleText.setTag(null);
        this.koiCodeText.setTag(null);
        this.mboundView0 = (CardView)arrobject[0];
        this.mboundView0.setTag(null);
        this.avatarImage.setTag(null);
        this.setRootTag(view);
        // No click callbacks are built here; executeBindings sets the button listener.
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
            // 8 is in both the content mask 10 and the listener mask 12, so the first pass fills
            // every view and sets the listener.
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
        // Stores only; it sets no dirty bit and requests no rebind.
        this.mViewModel = avatarHolder;
    }

    @Override
    public void setDeviceResult(SearchDeviceResult searchDeviceResult) {
        this.mDeviceResult = searchDeviceResult;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        // 14 and 16 are property ids for observers, not dirty bits.
        this.notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setSearchViewModel(UserInfoViewModel userInfoViewModel) {
        this.mSearchViewModel = userInfoViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SearchDeviceResult searchDeviceResult = this.mDeviceResult;
        UserInfoViewModel userInfoViewModel = this.mSearchViewModel;
        // Flag 2 marks a new device result, 4 a new view model, 8 a full rebind.
        long resultFlags = dirtyFlags & 10;
        String displayName;
        String koiCode;
        String avatarUrl;
        Drawable drawable;
        if (resultFlags != 0) {
            Info info;
            Avatars avatars;
            String deviceCode;
            if (searchDeviceResult != null) {
                info = searchDeviceResult.getInfo();
                avatars = searchDeviceResult.getAvatars();
                deviceCode = searchDeviceResult.getDeviceCode();
            } else {
                deviceCode = null;
                info = null;
                avatars = null;
            }
            String deviceType;
            if (info != null) {
                displayName = info.getDisplayName();
                deviceType = info.getDeviceType();
            } else {
                deviceType = null;
                displayName = null;
            }
            Global global;
            if (avatars != null) {
                global = avatars.getGlobal();
            } else {
                global = null;
            }
            // The device code is formatted into the my_koicode string resource; with no result, a
            // null code is still passed as the format argument.
            koiCode = this.koiCodeText.getResources().getString(R.string.my_koicode, deviceCode);
            // "NAS" and "QNE" both pick the device placeholder.
            boolean isDevice = "NAS".equals(deviceType) || "QNE".equals(deviceType);
            if (resultFlags != 0) {
                dirtyFlags |= isDevice ? 32 : 16;
            }
            // The medium-size global avatar URL, or null when avatars or global is missing.
            avatarUrl = global != null ? global.getMedium() : null;
            Context context;
            int drawableId;
            if (isDevice) {
                context = this.avatarImage.getContext();
                drawableId = R.drawable.ic_contacts_device;
            } else {
                context = this.avatarImage.getContext();
                // Non-device results use ic_default_avatar, unlike the contacts row, which uses
                // ic_contacts_default.
                drawableId = R.drawable.ic_default_avatar;
            }
            drawable = AppCompatResources.getDrawable(context, drawableId);
        } else {
            koiCode = null;
            avatarUrl = null;
            drawable = null;
            displayName = null;
        }
        // 12 is bit 4 (view model) plus bit 8 (full rebind); a new device result alone leaves the
        // listener untouched.
        long listenerFlags = 12 & dirtyFlags;
        DeviceClickListener deviceClickListener;
        if (listenerFlags != 0 && userInfoViewModel != null) {
            DeviceClickListener listener = this.mDeviceResultPositiveClickListener;
            if (listener == null) {
                listener = new DeviceClickListener();
                this.mDeviceResultPositiveClickListener = listener;
            }
            // setValue returns null only for a null model, which the test above already excludes,
            // so here it returns the cached listener.
            deviceClickListener = listener.setValue(userInfoViewModel);
        } else {
            deviceClickListener = null;
        }
        if (listenerFlags != 0) {
            // With no view model the button's listener is cleared, so taps do nothing.
            this.positiveButton.setOnClickListener(deviceClickListener);
        }
        if ((dirtyFlags & 10) != 0) {
            TextViewBindingAdapter.setText(this.titleText, displayName);
            TextViewBindingAdapter.setText(this.koiCodeText, koiCode);
            ImageBindingAdapter.loadImage(this.avatarImage, avatarUrl, drawable);
        }
    }

    /**
     * Carries the view model into a plain OnClickListener; setValue must have run with a non-null
     * model before any click, since onClick dereferences value.
     */
    public static class DeviceClickListener
    implements View.OnClickListener {
        private UserInfoViewModel value;

        public DeviceClickListener setValue(UserInfoViewModel userInfoViewModel) {
            this.value = userInfoViewModel;
            return userInfoViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.postView(view);
        }
    }
}
