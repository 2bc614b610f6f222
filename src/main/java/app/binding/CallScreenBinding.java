/*
 * Holds the views of a call-screen layout and the model bound to it. The binding logic is left to
 * a subclass, which implements setViewModel and passes the views to the constructor.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base type for the outgoing meeting screen. It has the same views as OutgoingCallBinding but is
 * bound to TelraVikViewModel.
 */
public abstract class CallScreenBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView countText;
    @NonNull
    public final android.widget.TextView currentText;
    @NonNull
    public final android.widget.TextView actionLayout;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final com.zendavel.koimeeter.videocall.p2p.util.RippleBackground avatarRipple;
    @NonNull
    public final android.widget.TextView statusText;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.ImageView hangupButton;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineTop;
    /**
     * Protected so a subclass's setViewModel can store into it; getViewModel returns it as is, and
     * it is null until a model is stored.
     */
    @Bindable
    protected telravik.TelraVikViewModel mViewModel;

    /**
     * The fields are final and set only here, so each view is fixed for the binding's life;
     * callers must pass the views in exactly this parameter order.
     */
    protected CallScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView countText
        , android.widget.TextView currentText
        , android.widget.TextView actionLayout
        , de.hdodenhof.circleimageview.CircleImageView avatarImage
        , com.zendavel.koimeeter.videocall.p2p.util.RippleBackground avatarRipple
        , android.widget.TextView statusText
        , android.widget.TextView nameText
        , android.widget.ImageView hangupButton
        , androidx.constraintlayout.widget.Guideline guidelineBottom
        , androidx.constraintlayout.widget.Guideline guidelineTop
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countText = countText;
        this.currentText = currentText;
        this.actionLayout = actionLayout;
        this.avatarImage = avatarImage;
        this.avatarRipple = avatarRipple;
        this.statusText = statusText;
        this.nameText = nameText;
        this.hangupButton = hangupButton;
        this.guidelineBottom = guidelineBottom;
        this.guidelineTop = guidelineTop;
    }

    /**
     * Abstract here, so whether a new model reaches the views, and when, is decided by the
     * implementing class.
     */
    public abstract void setViewModel(@Nullable telravik.TelraVikViewModel viewModel);

    @Nullable
    public telravik.TelraVikViewModel getViewModel() {
        return mViewModel;
    }
}
