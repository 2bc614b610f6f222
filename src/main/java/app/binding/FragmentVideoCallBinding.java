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

/**
 * Abstract binding for fragment_video_call. A subclass implements setViewModel and the
 * expressions. The views are public final fields, assigned once in the constructor.
 */
public abstract class FragmentVideoCallBinding extends ViewDataBinding {

    public final TextView buttonEnd;

    public final Chronometer chronometerCall;

    public final FrameLayout frameButtonEight;

    public final FrameLayout frameButtonEleven;

    public final FrameLayout frameButtonFive;

    public final FrameLayout frameButtonFour;

    public final FrameLayout frameButtonNine;

    public final FrameLayout frameButtonOne;

    public final FrameLayout frameButtonSeven;

    public final FrameLayout frameButtonSix;

    public final FrameLayout frameButtonTen;

    public final FrameLayout frameButtonThree;

    public final FrameLayout frameButtonTwelve;

    public final FrameLayout frameButtonTwo;

    public final FrameLayout frameMute;

    public final Guideline guideline;

    public final ImageView imageAvatar;

    public final ImageView imageBack;

    public final ImageView imageCamera;

    public final ImageView imageFour;

    public final ImageView imageMute;

    public final ImageView imageOne;

    public final ImageView imageSpeaker;

    public final ImageView imageThree;

    public final ImageView imageTwo;

    public final ConstraintLayout layoutBottom;

    public final ConstraintLayout layoutCallControls;

    public final RelativeLayout layoutTopBar;

    public final ConstraintLayout layoutVideoCallRoot;

    public final ConstraintLayout layoutVideoCallTop;

    /**
     * Holds the CallViewModel for subclasses; this class never writes it.
     */
    protected CallViewModel viewModelHolder;

    public final TextView textCallName;

    /**
     * Typed AppCompatButton, not TextView.
     */
    public final AppCompatButton textStatus;

    /**
     * Argument order differs from the field order above. Swapping two FrameLayout or ImageView
     * arguments still compiles but binds the wrong views.
     */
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
        // localFieldCount sizes the observer slots that the subclass registers.
        super(bindingComponent, root, localFieldCount);
        this.layoutVideoCallRoot = layoutVideoCallRoot;
        this.layoutVideoCallTop = layoutVideoCallTop;
        this.imageAvatar = imageAvatar;
        this.chronometerCall = chronometerCall;
        this.buttonEnd = buttonEnd;
        this.layoutCallControls = layoutCallControls;
        this.imageSpeaker = imageSpeaker;
        this.frameMute = frameMute;
        this.imageMute = imageMute;
        this.imageCamera = imageCamera;
        this.layoutTopBar = layoutTopBar;
        this.imageBack = imageBack;
        this.frameButtonOne = frameButtonOne;
        this.frameButtonTwo = frameButtonTwo;
        this.frameButtonThree = frameButtonThree;
        this.frameButtonFour = frameButtonFour;
        this.frameButtonFive = frameButtonFive;
        this.frameButtonSix = frameButtonSix;
        this.frameButtonSeven = frameButtonSeven;
        this.frameButtonEight = frameButtonEight;
        this.frameButtonNine = frameButtonNine;
        this.frameButtonTen = frameButtonTen;
        this.frameButtonEleven = frameButtonEleven;
        this.frameButtonTwelve = frameButtonTwelve;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.layoutBottom = layoutBottom;
        this.guideline = guideline;
        this.textCallName = textCallName;
        this.textStatus = textStatus;
    }

    /**
     * Passes the app-wide default DataBindingComponent, which is null unless one was set.
     */
    public static FragmentVideoCallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentVideoCallBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent,
            Object bindingComponent
    ) {
        // With attachToParent true, the inflated root is added to parent.
        return inflateInternal(inflater, R.layout.fragment_video_call, parent, attachToParent, bindingComponent);
    }


    public abstract void setViewModel(CallViewModel callViewModel);
}
