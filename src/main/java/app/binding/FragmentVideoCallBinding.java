/*
 * Exposes the video-call layout's views as typed fields: top and bottom areas, call name, timer,
 * control icons, a main video container with twelve sub-view containers, and a share-screen notice
 * with its button. The constructor only stores the views it receives, assigning them by position.
 * Binding a CallViewModel is left to a subclass through setViewModel, and getViewModel reads back
 * mViewModel. Instances come from inflate, which inflates R.layout.fragment_video_call.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;

import app.call.CallViewModel;

public abstract class FragmentVideoCallBinding extends ViewDataBinding {

    public final TextView textCallName;

    public final Chronometer chronometerCall;

    /**
     * One of twelve sub-view containers numbered 0 to 11; the constructor shows which frame
     * argument fills each.
     */
    public final FrameLayout fragmentVideoCallSubview5Container;

    public final FrameLayout fragmentVideoCallSubview8Container;

    public final FrameLayout fragmentVideoCallSubview2Container;

    public final FrameLayout fragmentVideoCallSubview1Container;

    public final FrameLayout fragmentVideoCallSubview6Container;

    public final FrameLayout fragmentVideoCallSubview0Container;

    public final FrameLayout fragmentVideoCallSubview4Container;

    public final FrameLayout fragmentVideoCallSubview3Container;

    public final FrameLayout fragmentVideoCallSubview7Container;

    public final FrameLayout fragmentVideoCallSubview11Container;

    public final FrameLayout fragmentVideoCallSubview9Container;

    public final FrameLayout fragmentVideoCallSubview10Container;

    /**
     * Main video container, filled from the frameMute argument.
     */
    public final FrameLayout fragmentVideoCallMainviewContainer;

    /**
     * Holds a Guideline, not a layout; it comes from the guideline argument.
     */
    public final Guideline fragmentVideoCallRoot;

    public final ImageView videoMuteIcon;

    public final ImageView scalingButton;

    public final ImageView signalIcon;

    public final ImageView fragmentVideoCallMuteIcon;

    public final ImageView moreButton;

    public final ImageView fragmentVideoCallEnd;

    public final ImageView speakerButton;

    public final ImageView fragmentVideoCallSubview;

    public final ImageView fragmentVideoCallMainview;

    public final ConstraintLayout layoutFragmentRoot;

    public final ConstraintLayout fragmentVideoViewContainer;

    public final RelativeLayout layoutTopBar;

    public final ConstraintLayout fragmentVideoCallBottom;

    public final ConstraintLayout fragmentVideoCallTop;

    /**
     * Kept for getViewModel; storing it is left to the subclass's setViewModel.
     */
    protected CallViewModel mViewModel;

    /**
     * Filled from the constructor argument named textCallName.
     */
    public final TextView shareScreenNotice;

    /**
     * The stop-sharing button of the share-screen notice.
     */
    public final AppCompatButton buttonAction;

    protected FragmentVideoCallBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            ConstraintLayout layoutVideoCallRoot,
            ConstraintLayout layoutVideoCallTop,
            ImageView imageAvatar,
            Chronometer chronometerCall,
            TextView buttonEnd,
            ConstraintLayout layoutCallControls,
            ImageView imageSpeaker,
            FrameLayout frameMute,
            ImageView imageMute,
            ImageView imageCamera,
            RelativeLayout layoutTopBar,
            ImageView imageBack,
            FrameLayout frameButtonOne,
            FrameLayout frameButtonTwo,
            FrameLayout frameButtonThree,
            FrameLayout frameButtonFour,
            FrameLayout frameButtonFive,
            FrameLayout frameButtonSix,
            FrameLayout frameButtonSeven,
            FrameLayout frameButtonEight,
            FrameLayout frameButtonNine,
            FrameLayout frameButtonTen,
            FrameLayout frameButtonEleven,
            FrameLayout frameButtonTwelve,
            ImageView imageOne,
            ImageView imageTwo,
            ImageView imageThree,
            ImageView imageFour,
            ConstraintLayout layoutBottom,
            Guideline guideline,
            TextView textCallName,
            AppCompatButton textStatus
    ) {
        // Arguments are assigned by position, and most parameter names differ from the fields they
        // fill: layoutVideoCallRoot goes to fragmentVideoCallBottom, buttonEnd to textCallName,
        // imageMute to moreButton, and textStatus to buttonAction.
        super(bindingComponent, root, localFieldCount);
        this.fragmentVideoCallBottom = layoutVideoCallRoot;
        this.fragmentVideoCallTop = layoutVideoCallTop;
        this.videoMuteIcon = imageAvatar;
        this.chronometerCall = chronometerCall;
        this.textCallName = buttonEnd;
        this.fragmentVideoViewContainer = layoutCallControls;
        this.speakerButton = imageSpeaker;
        this.fragmentVideoCallMainviewContainer = frameMute;
        this.moreButton = imageMute;
        this.signalIcon = imageCamera;
        this.layoutTopBar = layoutTopBar;
        this.scalingButton = imageBack;
        // The twelve frame arguments map in order to sub-view containers 0, 10, 11, 1, 2, 3, 4, 5,
        // 6, 7, 8, 9, so frameButtonTwo becomes container 10 and frameButtonFour becomes container
        // 1.
        this.fragmentVideoCallSubview0Container = frameButtonOne;
        this.fragmentVideoCallSubview10Container = frameButtonTwo;
        this.fragmentVideoCallSubview11Container = frameButtonThree;
        this.fragmentVideoCallSubview1Container = frameButtonFour;
        this.fragmentVideoCallSubview2Container = frameButtonFive;
        this.fragmentVideoCallSubview3Container = frameButtonSix;
        this.fragmentVideoCallSubview4Container = frameButtonSeven;
        this.fragmentVideoCallSubview5Container = frameButtonEight;
        this.fragmentVideoCallSubview6Container = frameButtonNine;
        this.fragmentVideoCallSubview7Container = frameButtonTen;
        this.fragmentVideoCallSubview8Container = frameButtonEleven;
        this.fragmentVideoCallSubview9Container = frameButtonTwelve;
        // imageOne to imageFour become the end, main-view, sub-view and mute icons, in that order.
        this.fragmentVideoCallEnd = imageOne;
        this.fragmentVideoCallMainview = imageTwo;
        this.fragmentVideoCallSubview = imageThree;
        this.fragmentVideoCallMuteIcon = imageFour;
        // layoutBottom fills layoutFragmentRoot.
        this.layoutFragmentRoot = layoutBottom;
        this.fragmentVideoCallRoot = guideline;
        this.shareScreenNotice = textCallName;
        this.buttonAction = textStatus;
    }

    public static FragmentVideoCallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Delegates to the four-argument form with the default component held by DataBindingUtil.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentVideoCallBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent,
            Object bindingComponent
    ) {
        // Returns the binding created for this layout, typed as this abstract class.
        return inflateInternal(inflater, R.layout.fragment_video_call, parent, attachToParent, bindingComponent);
    }


    public abstract void setViewModel(CallViewModel callViewModel);

    public CallViewModel getViewModel() {
        return mViewModel;
    }
}
