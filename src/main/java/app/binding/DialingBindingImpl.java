/*
 * Drives an incoming call screen from a view model that exposes three LiveData strings.
 * executeBindings re-registers observers on them, reads their current values, and sets a remote
 * avatar with a default icon, the status text and the timer text. A change in any observed
 * LiveData returns through onFieldChange, marks that LiveData's bit and triggers another pass that
 * rewrites only the view depending on it. Three views forward clicks to the view model's primary,
 * secondary and tertiary handlers, which are looked up when each click arrives.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import callback.ClickCallback;
import adapter.ImageBindingAdapter;
import incomingmodel.IncomingCallViewModel;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.videocall.p2p.util.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the incoming call screen to an IncomingCallViewModel through three LiveData strings and
 * three click callbacks. Dirty bits: 0x1 title LiveData, 0x2 avatar LiveData, 0x4 detail
 * LiveData, 0x8 view model, 0x10 full rebind.
 */
public class DialingBindingImpl extends IncomingCallFragmentBinding implements ClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Indices 7 to 14 are views that have an id but no binding expression; mapBindings finds
        // them by id rather than by tag, while indices 1 to 6 are the tagged views.
        sViewsWithIds.put(R.id.guideline_top, 7);
        sViewsWithIds.put(R.id.guideline_bottom, 8);
        sViewsWithIds.put(R.id.guideline_start, 9);
        sViewsWithIds.put(R.id.guideline_end, 10);
        sViewsWithIds.put(R.id.dialing_layout_avatar_ripple, 11);
        sViewsWithIds.put(R.id.dialing_layout_action, 12);
        sViewsWithIds.put(R.id.current, 13);
        sViewsWithIds.put(R.id.count, 14);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final View.OnClickListener secondaryClickListener;
    @Nullable
    private final View.OnClickListener tertiaryClickListener;
    @Nullable
    private final View.OnClickListener primaryClickListener;
    private long mDirtyFlags = -1L;

    public DialingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen slots: 0 for the root, 1 to 6 for the tagged views, and 7 to 14 from the id
        // table above.
        this (bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));

    }
    private DialingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 3 reserves observer slots 0, 1 and 2. Slot 0 holds getTitle(), slot 1
        // holds getAvatar() (its change handler is named onChangeViewModelSubtitle) and slot 2
        // holds getDetail().
        super(bindingComponent, root, 3,
                (TextView) bindings[14], (TextView) bindings[13],
                (TextView) bindings[12], (ImageView) bindings[5], (ImageView) bindings[4],
                (CircleImageView) bindings[1], (RippleBackground) bindings[11],
                (TextView) bindings[3], (ImageView) bindings[6],
                (TextView) bindings[2], (Guideline) bindings[8],
                (Guideline) bindings[10], (Guideline) bindings[9],
                (Guideline) bindings[7]);
        // initialize views
        this.topImage.setTag(null);
        this.bottomImage.setTag(null);
        this.avatarImage.setTag(null);
        this.statusText.setTag(null);
        this.statusIcon.setTag(null);
        this.timerText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Callback ids are 1 for primary, 2 for secondary and 3 for tertiary; these are the cases
        // onCallbackClick switches on.
        this.secondaryClickListener = new ClickCallback(this, 2);
        this.tertiaryClickListener = new ClickCallback(this, 3);
        this.primaryClickListener = new ClickCallback(this, 1);
        // Schedules the first full pass, which is the only pass that attaches the click listeners.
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
                // Setting exactly 0x10 is enough, because every mask tested in executeBindings
                // (0x19, 0x1a, 0x1c and 0x1f) contains that bit.
                mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the LiveData registered through updateLiveDataRegistration(0, ...),
                // which is why the unchecked cast matches it.
                return onChangeViewModelTitle((LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSubtitle((LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelDetail((LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTitle(LiveData<java.lang.String> ViewModel, int fieldId) {
        switch (fieldId) {
            // Field id 0 means the LiveData's value changed; only then is bit 0x1 set and a rebind
            // reported by returning true.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelSubtitle(LiveData<java.lang.String> ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelDetail(LiveData<java.lang.String> ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable IncomingCallViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Marks 0x8, which is part of all three value masks, so a new view model re-reads and
            // re-registers every LiveData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int callbackId, View callbackArg_0) {
        switch(callbackId) {
            // Each case is ignored while no view model is set. The model is read when the click
            // arrives, so replacing it never requires attaching the listeners again.
            case 2: {
                // localize variables for thread safety
                // userViewModel != null
                boolean userViewModelJavaLangObjectNull = false;
                // userViewModel
                IncomingCallViewModel userViewModel = mViewModel;

                userViewModelJavaLangObjectNull = (userViewModel) != (null);
                if (userViewModelJavaLangObjectNull) {

                    userViewModel.onSecondaryClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // userViewModel != null
                boolean userViewModelJavaLangObjectNull = false;
                // userViewModel
                IncomingCallViewModel userViewModel = mViewModel;

                userViewModelJavaLangObjectNull = (userViewModel) != (null);
                if (userViewModelJavaLangObjectNull) {

                    userViewModel.onTertiaryClick();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // userViewModel != null
                boolean userViewModelJavaLangObjectNull = false;
                // userViewModel
                IncomingCallViewModel userViewModel = mViewModel;

                userViewModelJavaLangObjectNull = (userViewModel) != (null);
                if (userViewModelJavaLangObjectNull) {

                    userViewModel.onPrimaryClick();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock means a bit set by a setter or a LiveData during
            // this pass schedules the next pass instead of being dropped.
            mDirtyFlags = 0;
        }
        // viewModel
        IncomingCallViewModel viewModel = mViewModel;
        // viewModel.getTitle().getValue()
        java.lang.String viewModelTitleGetValue = null;
        // viewModel.getAvatar().getValue()
        java.lang.String viewModelAvatarGetValue = null;
        // viewModel.getDetail().getValue()
        java.lang.String viewModelDetailGetValue = null;

        // Mask 0x1f covers every bit. Each inner mask combines one LiveData bit with the
        // view-model bit 0x8 and the full-rebind bit 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {

                // Example: only the title LiveData fired, so dirtyFlags is 0x1. Then 0x1 & 0x19 is
                // non-zero while 0x1 & 0x1a and 0x1 & 0x1c are zero, so only the title is re-read
                // and only statusText is set.
                if ((dirtyFlags & 0x19L) != 0) {
                        // viewModel.getTitle()
                        LiveData<java.lang.String> viewModelTitle = null;
                        if (viewModel != null) {
                            // read viewModel.getTitle()
                            viewModelTitle = viewModel.getTitle();
                        }
                        // Moves the slot 0 observer to the current title LiveData, or removes it
                        // when the model or its LiveData is null. Observation is active only while
                        // the binding has a lifecycle owner.
                        updateLiveDataRegistration(0, viewModelTitle);
                        if (viewModelTitle != null) {
                            // read viewModel.getTitle().getValue()
                            viewModelTitleGetValue = viewModelTitle.getValue();
                        }
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                        // viewModel.getAvatar()
                        LiveData<java.lang.String> viewModelAvatar = null;
                        if (viewModel != null) {
                            // read viewModel.getAvatar()
                            viewModelAvatar = viewModel.getAvatar();
                        }
                        // Slot 1 follows the same pattern for the avatar URL, and slot 2 below
                        // does the same for the detail text.
                        updateLiveDataRegistration(1, viewModelAvatar);
                        if (viewModelAvatar != null) {
                            // read viewModel.getAvatar().getValue()
                            viewModelAvatarGetValue = viewModelAvatar.getValue();
                        }
                }
                if ((dirtyFlags & 0x1cL) != 0) {
                        // viewModel.getDetail()
                        LiveData<java.lang.String> viewModelDetail = null;
                        if (viewModel != null) {
                            // read viewModel.getDetail()
                            viewModelDetail = viewModel.getDetail();
                        }
                        updateLiveDataRegistration(2, viewModelDetail);
                        if (viewModelDetail != null) {
                            // read viewModel.getDetail().getValue()
                            viewModelDetailGetValue = viewModelDetail.getValue();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {

            // Secondary goes on topImage, primary on bottomImage and tertiary on statusIcon.
            this.topImage.setOnClickListener(secondaryClickListener);
            this.bottomImage.setOnClickListener(primaryClickListener);
            this.statusIcon.setOnClickListener(tertiaryClickListener);
        }

        if ((dirtyFlags & 0x1aL) != 0) {

            // A null avatar value, for example before the LiveData is set or while there is no
            // view model, still reaches loadImage together with ic_default_avatar resolved from
            // the avatar's own context.
            ImageBindingAdapter.loadImage(this.avatarImage, viewModelAvatarGetValue, AppCompatResources.getDrawable(this.avatarImage.getContext(), R.drawable.ic_default_avatar));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The title value goes into statusText and the detail value into timerText below, each
            // only when its own mask matches.
            TextViewBindingAdapter.setText(this.statusText, viewModelTitleGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.timerText, viewModelDetailGetValue);
        }
    }
}
