/*
 * Binds the video call screen to a CallViewModel: five LiveData values taken from the view model
 * decide the visibility, icons and click handling of the call controls. setViewModel,
 * invalidateAll and a change in any observed LiveData each set a bit in mDirtyFlags and request a
 * rebind. executeBindings snapshots and clears those bits, re-reads only the LiveData whose bits
 * are set, and writes only the affected views. Clicks reach the view model by two routes: one
 * shared ClickListenerImpl, rebound to each new view model, forwards to onViewClicked, while a
 * fixed callback.ClickCallback on the relative layout has this binding as its listener, and
 * onCallbackClick calls onCallClick.
 */
package app.binding;

import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.appcompat.content.res.AppCompatResources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.zendavel.rtc.room.VideoScalingType;

public class VideoCallFragmentBinding extends app.binding.FragmentVideoCallBinding implements callback.ClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Views registered here by id get no expressions below; mapBindings puts them at indexes
        // 23 to 32, so the array size 33 passed in the constructor must stay above 32.
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_mainview_container, 23);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.share_screen_notice, 24);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.guideline_top, 25);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_feature_container, 26);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_net_quality, 27);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_chronometer, 28);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_audio_signal, 29);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_action_container, 30);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_more, 31);
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.fragment_video_call_stats_container, 32);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private app.binding.VideoCallFragmentBinding.ClickListenerImpl mCallbackImpl;
    private final android.view.View.OnClickListener mCallback;

    public VideoCallFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private VideoCallFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of LiveData slots this binding observes, matching the cases 0 to 4
        // in onFieldChange and the slot numbers given to updateLiveDataRegistration.
        super(bindingComponent, root, 5
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[30]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.Chronometer) bindings[28]
            , (android.widget.TextView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatButton) bindings[14]
            );
        // Clears the tag on each bound view so it no longer carries a binding marker; views found
        // only by id are not in this list.
        this.fragmentVideoCallBottom.setTag(null);
        this.textCallName.setTag(null);
        this.fragmentVideoCallEnd.setTag(null);
        this.scalingButton.setTag(null);
        this.fragmentVideoCallSubview0Container.setTag(null);
        this.fragmentVideoCallSubview10Container.setTag(null);
        this.fragmentVideoCallSubview11Container.setTag(null);
        this.fragmentVideoCallSubview1Container.setTag(null);
        this.fragmentVideoCallSubview2Container.setTag(null);
        this.fragmentVideoCallSubview3Container.setTag(null);
        this.fragmentVideoCallSubview4Container.setTag(null);
        this.fragmentVideoCallSubview5Container.setTag(null);
        this.fragmentVideoCallSubview6Container.setTag(null);
        this.fragmentVideoCallSubview7Container.setTag(null);
        this.fragmentVideoCallSubview8Container.setTag(null);
        this.fragmentVideoCallSubview9Container.setTag(null);
        this.speakerButton.setTag(null);
        this.fragmentVideoCallSubview.setTag(null);
        this.fragmentVideoCallMuteIcon.setTag(null);
        this.fragmentVideoCallMainview.setTag(null);
        this.layoutFragmentRoot.setTag(null);
        // The relative layout at index 13 is held here rather than in the superclass; its
        // visibility follows the camera-on value, and it alone carries mCallback.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[13];
        this.mboundView0.setTag(null);
        this.buttonAction.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new callback.ClickCallback(this, 1);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is included in every mask tested in executeBindings, so a full invalidation
                // re-reads every LiveData; it is also the only bit that installs mCallback.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 panel, 1 camera on, 2
        // microphone, 3 scaling type, 4 the value read through getCameraLive. Returning true tells
        // the base class to schedule a rebind; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeAudioSignal((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeCameraOn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeMicrophoneOn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeScalingType((androidx.lifecycle.LiveData<com.zendavel.rtc.room.VideoScalingType>) object, fieldId);
            case 4 :
                return onChangeScreenNotice((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMicrophoneOn(androidx.lifecycle.LiveData<java.lang.Boolean> MicrophoneOn, int fieldId) {
        // Only fieldId 0 counts as a change; any other id returns false and schedules no rebind.
        // The other four handlers follow the same pattern, each with its own bit.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCameraOn(androidx.lifecycle.LiveData<java.lang.Boolean> CameraOn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAudioSignal(androidx.lifecycle.LiveData<java.lang.Boolean> AudioSignal, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeScalingType(androidx.lifecycle.LiveData<com.zendavel.rtc.room.VideoScalingType> ScalingType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 is not in any view guard directly; it reaches the views through mask 0xd2, which
     * re-reads camera on and then recomputes the camera icon.
     */
    private boolean onChangeScreenNotice(androidx.lifecycle.LiveData<java.lang.Boolean> ScreenNotice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable app.call.CallViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x40 is in every value mask, so a new view model makes the next pass re-read all
            // five LiveData and move each registration slot to the new view model's LiveData.
            mDirtyFlags |= 0x40L;
        }
        // id of the viewModel binding variable
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int sourceId, View callbackArg_0) {
        // The view model is read at click time, so a click after setViewModel reaches the new one;
        // with no view model the click is dropped.
        final app.call.CallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull_ = false;

        viewModelJavaLangObjectNull_ = (viewModel) != (null);
        if (viewModelJavaLangObjectNull_) {
            viewModel.onCallClick();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.call.CallViewModel viewModel = mViewModel;
        ClickListenerImpl viewModelCallback;
        boolean viewModelCameraOnGet;
        Drawable microphoneDrawable;
        Drawable zoomDrawable;
        boolean cameraSwitchEnabled;
        Drawable switchCameraDrawable;
        int cameraOnViewVISIBLEViewGONE;
        int viewModelAudioSignalGetViewVISIBLEViewGONE;
        int cameraOnViewGONEViewVISIBLE;

        // 0xdf is every input bit except 0x20, which no setter here ever sets; when none is set,
        // every value falls to its default in the final else.
        if ((dirtyFlags & 0xdfL) != 0) {
            // The listener is rebuilt only under 0xc2. Listener writes below use 0xc0 and 0xc2,
            // both of which imply this branch ran, so a stale null never reaches the views. The
            // single ClickListenerImpl is reused and rebound.
            if ((dirtyFlags & 0xc2L) != 0 && viewModel != null) {
                mCallbackImpl = (mCallbackImpl == null) ? (new ClickListenerImpl()) : mCallbackImpl;
                viewModelCallback = mCallbackImpl.bind(viewModel);
            } else {
                viewModelCallback = null;
            }

            if ((dirtyFlags & 0xc1L) != 0) {
                // The audio-signal slot observes getPanelLive; with no view model, null is
                // registered, which drops the observer held in slot 0.
                LiveData ViewModelAudioSignal = (viewModel != null) ? viewModel.getPanelLive() : null;
                updateLiveDataRegistration(0, ViewModelAudioSignal);
                // safeUnbox turns a missing LiveData or an unset value into false, so the panel
                // views start out GONE.
                boolean audioSignalGet = ViewDataBinding.safeUnbox(
                        (ViewModelAudioSignal != null) ? (Boolean) ViewModelAudioSignal.getValue() : null);
                if ((dirtyFlags & 0xc1L) != 0) {
                    if (audioSignalGet) {
                            // These branch bits, like 0x40000 to 0x800000 below, only record the
                            // chosen branch in the local copy and are never read again.
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                viewModelAudioSignalGetViewVISIBLEViewGONE = audioSignalGet ? View.VISIBLE : View.GONE;
            } else {
                viewModelAudioSignalGetViewVISIBLEViewGONE = 0;
            }

            if ((dirtyFlags & 0xd2L) != 0) {
                LiveData ViewModelCameraOn = (viewModel != null) ? viewModel.getCameraOn() : null;
                updateLiveDataRegistration(1, ViewModelCameraOn);
                viewModelCameraOnGet = ViewDataBinding.safeUnbox(
                        (ViewModelCameraOn != null) ? (Boolean) ViewModelCameraOn.getValue() : null);
                // Unlike the other branch bits, 0x1000 (camera off) and 0x2000 (camera on) are
                // read below to choose which camera drawable to load.
                if ((dirtyFlags & 0xd2L) != 0) {
                    if (viewModelCameraOnGet) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0xc2L) != 0) {
                    if (viewModelCameraOnGet) {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x400000L;
                    }
                }
                if ((dirtyFlags & 0xc2L) != 0) {
                    // Example: camera on true gives the relative layout VISIBLE, scalingButton
                    // GONE, cameraSwitchEnabled false and the disabled switch-camera icon, so the
                    // subview and main view stop being clickable.
                    cameraOnViewVISIBLEViewGONE = viewModelCameraOnGet ? View.VISIBLE : View.GONE;
                    cameraOnViewGONEViewVISIBLE = viewModelCameraOnGet ? View.GONE : View.VISIBLE;
                    cameraSwitchEnabled = !viewModelCameraOnGet;
                    switchCameraDrawable = AppCompatResources.getDrawable(fragmentVideoCallSubview.getContext(), viewModelCameraOnGet
                            ? com.zendavel.koimeeter.R.drawable.ic_video_call_switch_camera_disable
                            : com.zendavel.koimeeter.R.drawable.ic_video_call_switch_camera);
                } else {
                    // Reached when only the 0x10 bit is set: camera on is re-read just for the
                    // icon choice, and these defaults are never written because the matching view
                    // writes also need 0xc2.
                    switchCameraDrawable = null;
                    cameraOnViewVISIBLEViewGONE = 0;
                    cameraSwitchEnabled = false;
                    cameraOnViewGONEViewVISIBLE = 0;
                }
            } else {
                switchCameraDrawable = null;
                viewModelCameraOnGet = false;
                cameraOnViewVISIBLEViewGONE = 0;
                cameraSwitchEnabled = false;
                cameraOnViewGONEViewVISIBLE = 0;
            }

            if ((dirtyFlags & 0xc4L) != 0) {
                LiveData ViewModelMicrophoneOn = (viewModel != null) ? viewModel.getMicLive() : null;
                updateLiveDataRegistration(2, ViewModelMicrophoneOn);
                boolean viewModelMicrophoneOnGet = ViewDataBinding.safeUnbox(
                        (ViewModelMicrophoneOn != null) ? (Boolean) ViewModelMicrophoneOn.getValue() : null);
                if ((dirtyFlags & 0xc4L) != 0) {
                    if (viewModelMicrophoneOnGet) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                microphoneDrawable = AppCompatResources.getDrawable(fragmentVideoCallMuteIcon.getContext(), viewModelMicrophoneOnGet
                        ? com.zendavel.koimeeter.R.drawable.ic_video_call_microphone_on
                        : com.zendavel.koimeeter.R.drawable.ic_video_call_microphone_off);
            } else {
                microphoneDrawable = null;
            }

            if ((dirtyFlags & 0xc8L) != 0) {
                LiveData ViewModelScalingType = (viewModel != null) ? viewModel.getScalingTypeLive() : null;
                updateLiveDataRegistration(3, ViewModelScalingType);
                // useZoomOut is true only for SCALE_ASPECT_FILL; a null view model, LiveData or
                // value compares unequal, so the zoom-in icon is shown.
                boolean useZoomOut = ((ViewModelScalingType != null)
                        ? (VideoScalingType) ViewModelScalingType.getValue() : null) == VideoScalingType.SCALE_ASPECT_FILL;
                if ((dirtyFlags & 0xc8L) != 0) {
                    if (useZoomOut) {
                        dirtyFlags |= 0x200000L;
                    }
                    else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                zoomDrawable = AppCompatResources.getDrawable(scalingButton.getContext(), useZoomOut
                        ? com.zendavel.koimeeter.R.drawable.ic_menu_minimize
                        : com.zendavel.koimeeter.R.drawable.ic_menu_zoom_in);
            } else {
                zoomDrawable = null;
            }
        } else {
            viewModelCallback = null;
            cameraOnViewVISIBLEViewGONE = 0;
            cameraOnViewGONEViewVISIBLE = 0;
            cameraSwitchEnabled = false;
            switchCameraDrawable = null;
            viewModelCameraOnGet = false;
            viewModelAudioSignalGetViewVISIBLEViewGONE = 0;
            microphoneDrawable = null;
            zoomDrawable = null;
        }

        Drawable cameraDisabledDrawable;
        Drawable cameraEnabledDrawable;
        // 0x3000 holds the branch bits set in the camera-on block, so this block runs exactly when
        // that block did, that is under mask 0xd2, and loads only one of the two drawables.
        if ((dirtyFlags & 0x3000L) != 0) {
            LiveData ViewModelScreenNotice = (viewModel != null) ? viewModel.getCameraLive() : null;
            updateLiveDataRegistration(4, ViewModelScreenNotice);
            boolean screenNoticeGet = ViewDataBinding.safeUnbox(
                    (ViewModelScreenNotice != null) ? (Boolean) ViewModelScreenNotice.getValue() : null);
            // With camera on (0x2000), the value read through getCameraLive picks between the two
            // disabled icons; with camera off (0x1000) it picks between the two enabled icons.
            if ((dirtyFlags & 0x2000L) != 0) {
                if (screenNoticeGet) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x1000L) != 0) {
                if (screenNoticeGet) {
                    dirtyFlags |= 0x800L;
                }
                else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x2000L) != 0) {
                cameraDisabledDrawable = AppCompatResources.getDrawable(fragmentVideoCallMainview.getContext(), screenNoticeGet
                        ? com.zendavel.koimeeter.R.drawable.ic_video_call_camera_on_disable
                        : com.zendavel.koimeeter.R.drawable.ic_video_call_camera_off_disable);
            } else {
                cameraDisabledDrawable = null;
            }
            if ((dirtyFlags & 0x1000L) != 0) {
                cameraEnabledDrawable = AppCompatResources.getDrawable(fragmentVideoCallMainview.getContext(), screenNoticeGet
                        ? com.zendavel.koimeeter.R.drawable.ic_video_call_camera_on
                        : com.zendavel.koimeeter.R.drawable.ic_video_call_camera_off);
            } else {
                cameraEnabledDrawable = null;
            }
        } else {
            cameraEnabledDrawable = null;
            cameraDisabledDrawable = null;
        }

        long cameraIconDirtyFlags = dirtyFlags & 0xd2L;
        Drawable cameraIcon;
        if (cameraIconDirtyFlags != 0) {
            // Example: camera on false and getCameraLive true sets 0x1000, loads
            // ic_video_call_camera_on, and that drawable becomes cameraIcon.
            cameraIcon = viewModelCameraOnGet ? cameraDisabledDrawable : cameraEnabledDrawable;
        } else {
            cameraIcon = null;
        }

        if ((dirtyFlags & 0xc1L) != 0) {
            // One VISIBLE or GONE value, derived from the panel LiveData, drives the bottom bar,
            // the call name and all twelve subview containers.
            this.fragmentVideoCallBottom.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.textCallName.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview0Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview10Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview11Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview1Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview2Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview3Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview4Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview5Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview6Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview7Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview8Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
            this.fragmentVideoCallSubview9Container.setVisibility(viewModelAudioSignalGetViewVISIBLEViewGONE);
        }

        if ((dirtyFlags & 0xc0L) != 0) {
            // Written only on a view model change or full invalidation; a null view model makes
            // bind unreachable and leaves viewModelCallback null, so these views lose their
            // listener.
            this.fragmentVideoCallEnd.setOnClickListener(viewModelCallback);
            this.scalingButton.setOnClickListener(viewModelCallback);
            this.speakerButton.setOnClickListener(viewModelCallback);
            this.fragmentVideoCallMuteIcon.setOnClickListener(viewModelCallback);
            this.buttonAction.setOnClickListener(viewModelCallback);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.scalingButton, zoomDrawable);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.scalingButton.setVisibility(cameraOnViewGONEViewVISIBLE);
            ImageViewBindingAdapter.setImageDrawable(this.fragmentVideoCallSubview, switchCameraDrawable);
            // setOnClick sets the listener together with the clickable state, so while the camera
            // is on both views hold a listener but are not clickable.
            ViewBindingAdapter.setOnClick(this.fragmentVideoCallSubview, viewModelCallback, cameraSwitchEnabled);
            ViewBindingAdapter.setOnClick(this.fragmentVideoCallMainview, viewModelCallback, cameraSwitchEnabled);
            this.mboundView0.setVisibility(cameraOnViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.fragmentVideoCallMuteIcon, microphoneDrawable);
        }
        if (cameraIconDirtyFlags != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.fragmentVideoCallMainview, cameraIcon);
        }

        // Set only on full invalidation, not on view model changes. onCallbackClick reads mViewModel at
        // click time, so this listener never has to be rebound.
        if ((dirtyFlags & 0x80L) != 0) {
            this.mboundView0.setOnClickListener(mCallback);
        }
    }
    // Listener Stub Implementations
    public static class ClickListenerImpl implements android.view.View.OnClickListener{
        private app.call.CallViewModel mViewModel;
        /**
         * Returns null for a null view model so a view gets no listener instead of one that
         * forwards to nothing; executeBindings only calls this with a non-null view model.
         */
        public app.binding.VideoCallFragmentBinding.ClickListenerImpl bind(app.call.CallViewModel value) {
            mViewModel = value;
            return mViewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // mViewModel is set before this listener is ever returned from bind, and it is never
            // reset to null afterwards.
            mViewModel.onViewClicked(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
