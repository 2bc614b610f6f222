/*
 * Binds the call screen to a TelraVikViewModel. Name, status and avatar URL come from three
 * LiveData objects that are observed as local fields 0–2. When one of them posts a value,
 * onFieldChange sets that field's dirty bit. A later executeBindings then re-reads only the
 * matching LiveData and updates its view. setViewModel raises bit 0x8, which re-reads all three
 * and re-registers their observers. The hang-up button's click goes through a ClickCallback into
 * cancelCall.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import adapter.ImageBindingAdapter;
import callback.ClickCallback;
import telravik.TelraVikViewModel;

public class DialingFragmentBindingImpl extends CallScreenBinding implements ClickCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Views that have only an id get slots 5–10 in the mapped array; they are handed to the base
     * class but never bound.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    /**
     * Bit meanings: 0x1 name LiveData, 0x2 status LiveData, 0x4 avatar LiveData, 0x8 view model
     * set, 0x10 full invalidate.
     */
    private long dirtyFlags = -1;
    private final ConstraintLayout rootLayout;
    private final android.view.View.OnClickListener onClickListener;

    static {
        viewsWithIds.put(com.zendavel.koimeeter.R.id.guideline_top, 5);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.guideline_bottom, 6);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.dialing_layout_avatar_ripple, 7);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.dialing_layout_action, 8);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.current, 9);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.count, 10);
    }

    public DialingFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Collects 11 views: slots 0–4 through binding tags and 5–10 through the id map above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewsWithIds));
    }

    private DialingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The third argument 3 matches the three observed local fields, ids 0–2.
        super(bindingComponent, root, 3, (android.widget.TextView) objects[10], (android.widget.TextView) objects[9], (android.widget.TextView) objects[8], (de.hdodenhof.circleimageview.CircleImageView) objects[1], (com.zendavel.koimeeter.videocall.p2p.util.RippleBackground) objects[7], (android.widget.TextView) objects[3], (android.widget.TextView) objects[2], (android.widget.ImageView) objects[4], (androidx.constraintlayout.widget.Guideline) objects[6], (androidx.constraintlayout.widget.Guideline) objects[5]);

        this.avatarImage.setTag(null);
        this.statusText.setTag(null);
        this.nameText.setTag(null);
        this.hangupButton.setTag(null);
        this.rootLayout = (ConstraintLayout) objects[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // The only ClickCallback; onCallbackClick ignores its source id.
        this.onClickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int subFieldId) {
        switch (localFieldId) {
            case 0:
                // Field 0 is the name, 1 is the status (handled by onChangeViewModelNumber) and 2
                // is the avatar URL (handled by onChangeViewModelCount), matching the
                // registrations in executeBindings.
                return onChangeViewModelName((MutableLiveData) object, subFieldId);
            case 1:
                return onChangeViewModelNumber((MutableLiveData) object, subFieldId);
            case 2:
                return onChangeViewModelCount((MutableLiveData) object, subFieldId);
        }
        return false;
    }
    /**
     * Returns true only for sub-field 0 and marks bit 0x1; the two handlers below do the same for
     * bits 0x2 and 0x4.
     */
    private boolean onChangeViewModelName(MutableLiveData<String> data, int subFieldId) {
        if (subFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeViewModelNumber(MutableLiveData<String> data, int subFieldId) {
        if (subFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onChangeViewModelCount(MutableLiveData<String> data, int subFieldId) {
        if (subFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    public void setViewModel(TelraVikViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        // Notifies property id 16. Bit 0x8 makes the next pass re-read and re-register all three
        // LiveData fields.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int sourceId, View callbackArg) {
        // Any click cancels the call when a view model is set, and is ignored otherwise.
        TelraVikViewModel viewModel = mViewModel;
        boolean hasViewModel = (viewModel != null) ? true : false;
        if (hasViewModel) {
            viewModel.cancelCall();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        TelraVikViewModel viewModel = mViewModel;

        String name = null;
        String status = null;
        String avatarUrl = null;

        // 0x1f: at least one bit is set.
        if ((dirtyFlags & 0x1f) != 0) {
            // 0x19 is 0x1 | 0x8 | 0x10. updateLiveDataRegistration moves the field-0 observer to
            // the current name LiveData, or drops it when null, so later posts set bit 0x1.
            if ((dirtyFlags & 0x19) != 0) {
                LiveData<String> nameData = (viewModel != null) ? viewModel.getName() : null;
                updateLiveDataRegistration(0, nameData);
                if (nameData != null) {
                    name = nameData.getValue();
                }
            }
            // 0x1a is 0x2 | 0x8 | 0x10: the status LiveData posted, or the view model changed, or
            // everything was invalidated.
            if ((dirtyFlags & 0x1a) != 0) {
                LiveData<String> statusData = (viewModel != null) ? viewModel.getStatus() : null;
                updateLiveDataRegistration(1, statusData);
                if (statusData != null) {
                    status = statusData.getValue();
                }
            }
            // 0x1c is 0x4 | 0x8 | 0x10, for the avatar URL LiveData registered as field 2.
            if ((dirtyFlags & 0x1c) != 0) {
                LiveData<String> avatarData = (viewModel != null) ? viewModel.getAvatarUrl() : null;
                updateLiveDataRegistration(2, avatarData);
                if (avatarData != null) {
                    avatarUrl = avatarData.getValue();
                }
            }
        }

        // Each view updates only for its own bit or bits 0x8/0x10. For example, flags 0x1 (name
        // only) leave the avatar and status untouched.
        if ((dirtyFlags & 0x1cL) != 0) {
            // The device placeholder drawable is resolved on every avatar update and passed with
            // the URL.
            ImageBindingAdapter.loadImage(
                    this.avatarImage,
                    avatarUrl,
                    AppCompatResources.getDrawable(
                            this.avatarImage.getContext(),
                            com.zendavel.koimeeter.R.drawable.ic_contacts_device
                    )
            );
        }

        if ((dirtyFlags & 0x1a) != 0) {
            TextViewBindingAdapter.setText(this.statusText, status);
        }
        if ((dirtyFlags & 0x19) != 0) {
            TextViewBindingAdapter.setText(this.nameText, name);
        }
        // The click listener is set only on a full invalidate.
        if ((dirtyFlags & 0x10) != 0) {
            this.hangupButton.setOnClickListener(this.onClickListener);
        }
    }
}
