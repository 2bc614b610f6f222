/*
 * Binds the outgoing-call screen to an OutgoingCallViewModel. The model's name, status and avatar
 * LiveData feed the name text, status text and avatar image, and the hang-up button calls cancel
 * on the model. Five dirty bits track what changed: one per LiveData, one for a new model and one
 * for a full rebind. executeBindings reads only what the set bits require, and it re-registers
 * each LiveData it reads under local ids 0 to 2, so later emissions come back through
 * onFieldChange, set the matching bit and trigger the next pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.outgoingcall.OutgoingCallViewModel;

import callback.ClickCallback;

import com.zendavel.koimeeter.R;

import adapter.ImageBindingAdapter;

public class OutgoingCallBindingImpl extends OutgoingCallBinding implements ClickCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Id-only views fill slots 5 to 10 of the eleven-slot bindings array; slots 1 to 4 hold
        // the avatar, name, status and hang-up views, whose tags are cleared below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_top, 5);
        sViewsWithIds.put(R.id.guideline_bottom, 6);
        sViewsWithIds.put(R.id.dialing_layout_avatar_ripple, 7);
        sViewsWithIds.put(R.id.dialing_layout_action, 8);
        sViewsWithIds.put(R.id.current, 9);
        sViewsWithIds.put(R.id.count, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private final android.view.View.OnClickListener mCallback;

    public OutgoingCallBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private OutgoingCallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 3 gives one observer slot each to the name, status and avatar
        // LiveData.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (com.zendavel.koimeeter.videocall.p2p.util.RippleBackground) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            );
        this.avatarImage.setTag(null);
        this.statusText.setTag(null);
        this.nameText.setTag(null);
        this.hangupButton.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new ClickCallback(this, 1);
        // Sets only 0x10; every mask below includes 0x10, so the first pass reads all three
        // LiveData and attaches the hang-up listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
    public void setViewModel(@Nullable OutgoingCallViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is part of all three LiveData masks, so a new model makes the next pass
            // reread and re-register every LiveData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local ids match the updateLiveDataRegistration calls in executeBindings: 0 is name,
        // 1 is status and 2 is avatar.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelStatus((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelAvatar((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means any property changed
    private boolean onChangeViewModelName(androidx.lifecycle.LiveData<java.lang.String> ViewModelName, int fieldId) {
        // Returning true asks for a rebind, and bit 0x1 limits that pass to refreshing the name
        // text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStatus(androidx.lifecycle.LiveData<java.lang.String> ViewModelStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAvatar(androidx.lifecycle.LiveData<java.lang.String> ViewModelAvatar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onCallbackClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        OutgoingCallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // The model is read when the click happens; with none set the click does nothing. sourceId
        // is not checked because 1 is the only source.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.cancel();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.String> viewModelName = null;
        java.lang.String viewModelNameGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelStatus = null;
        java.lang.String viewModelStatusGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelAvatar = null;
        java.lang.String viewModelAvatarGetValue = null;
        OutgoingCallViewModel viewModel = mViewModel;

        // Mask 0x1f matches any of the five bits; each block below then uses its own mask, made of
        // its LiveData bit plus 0x8 and 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.name
                        viewModelName = viewModel.getName();
                    }
                    // Called even when the model or its LiveData is null, so the registration in
                    // slot 0 always follows the current name LiveData and the name text is cleared
                    // when there is none.
                    updateLiveDataRegistration(0, viewModelName);


                    if (viewModelName != null) {
                        // read viewModel.name.getValue()
                        viewModelNameGetValue = viewModelName.getValue();
                    }
            }
            // Example: the status LiveData emits and onChangeViewModelStatus sets 0x2. In the next
            // pass 0x2 & 0x1a is nonzero while 0x2 & 0x19 and 0x2 & 0x1c are zero, so only status
            // is reread and only statusText is written.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.status
                        viewModelStatus = viewModel.getStatus();
                    }
                    updateLiveDataRegistration(1, viewModelStatus);


                    if (viewModelStatus != null) {
                        // read viewModel.status.getValue()
                        viewModelStatusGetValue = viewModelStatus.getValue();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.avatar
                        viewModelAvatar = viewModel.getAvatar();
                    }
                    updateLiveDataRegistration(2, viewModelAvatar);


                    if (viewModelAvatar != null) {
                        // read viewModel.avatar.getValue()
                        viewModelAvatarGetValue = viewModelAvatar.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // The default avatar drawable is fetched on every avatar update and handed, with the
            // avatar string, to ImageBindingAdapter.loadImage.
            ImageBindingAdapter.loadImage(this.avatarImage, viewModelAvatarGetValue,
                    AppCompatResources.getDrawable(avatarImage.getContext(), R.drawable.ic_default_avatar));
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, viewModelStatusGetValue);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModelNameGetValue);
        }
        // mCallback is final, so it only needs attaching on the full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.hangupButton.setOnClickListener(mCallback);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.name
        flag 1 (0x2L): viewModel.status
        flag 2 (0x4L): viewModel.avatar
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
