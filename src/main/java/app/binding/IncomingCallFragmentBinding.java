/*
 * Serves as the common parent type that the incoming-call inflate methods return, giving callers
 * direct access to the screen's views once the layout is inflated. A concrete subclass fills the
 * fourteen final view fields through its constructor and implements setViewModel to store the
 * IncomingCallViewModel. getViewModel returns mViewModel, which stays null until a subclass
 * assigns it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;

import incomingmodel.IncomingCallViewModel;

/**
 * Base for fragment_incoming_call. It exposes the title, subtitle, name, status and timer texts,
 * the top and bottom images, the avatar, the ripple background and four guidelines, plus the
 * IncomingCallViewModel variable that subclasses bind.
 */
public abstract class IncomingCallFragmentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView subtitleText;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.ImageView topImage;
    @NonNull
    public final android.widget.ImageView bottomImage;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final com.zendavel.koimeeter.videocall.p2p.util.RippleBackground rippleBackground;
    @NonNull
    public final android.widget.TextView statusText;
    @NonNull
    public final android.widget.ImageView statusIcon;
    @NonNull
    public final android.widget.TextView timerText;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineStart;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineTop;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineEnd;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineBottom;
    /**
     * Protected so the subclass's setViewModel can store into it; getViewModel reads this same
     * field.
     */
    protected IncomingCallViewModel mViewModel;

    /**
     * Parameters arrive in field order, texts and images first and the four guidelines last.
     * Several share a type, so a subclass that passes two in the wrong order would still compile
     * but wire the wrong view.
     */
    protected IncomingCallFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView titleText, android.widget.TextView subtitleText, android.widget.TextView nameText, android.widget.ImageView topImage, android.widget.ImageView bottomImage, de.hdodenhof.circleimageview.CircleImageView avatarImage, com.zendavel.koimeeter.videocall.p2p.util.RippleBackground rippleBackground, android.widget.TextView statusText, android.widget.ImageView statusIcon, android.widget.TextView timerText, androidx.constraintlayout.widget.Guideline guidelineStart, androidx.constraintlayout.widget.Guideline guidelineTop, androidx.constraintlayout.widget.Guideline guidelineEnd, androidx.constraintlayout.widget.Guideline guidelineBottom) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.nameText = nameText;
        this.topImage = topImage;
        this.bottomImage = bottomImage;
        this.avatarImage = avatarImage;
        this.rippleBackground = rippleBackground;
        this.statusText = statusText;
        this.statusIcon = statusIcon;
        this.timerText = timerText;
        this.guidelineStart = guidelineStart;
        this.guidelineTop = guidelineTop;
        this.guidelineEnd = guidelineEnd;
        this.guidelineBottom = guidelineBottom;
    }

    @NonNull
    public static IncomingCallFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static IncomingCallFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if the binding class mapped to fragment_incoming_call extends this
        // class.
        return (IncomingCallFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_incoming_call, root, attachToRoot, component);
    }

    /**
     * Each subclass decides how storing the view model leads to a rebind.
     */
    public abstract void setViewModel(@Nullable IncomingCallViewModel ViewModel);

    @Nullable
    public IncomingCallViewModel getViewModel() {
        return mViewModel;
    }
}
