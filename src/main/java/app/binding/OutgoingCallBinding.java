/*
 * Declares the ten views of the outgoing-call layout and an OutgoingCallViewModel slot, and
 * inflates R.layout.fragment_outgoing_call into a binding of this type. The constructor only
 * stores the views it is given. OutgoingCallBindingImpl supplies them from its binding slots and
 * decides, through setViewModel, how the model reaches them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.outgoingcall.OutgoingCallViewModel;

import com.zendavel.koimeeter.R;

public abstract class OutgoingCallBinding extends ViewDataBinding {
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
    /**
     * OutgoingCallBindingImpl passes both guidelines through from slots 5 and 6 and never binds
     * anything to them.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineTop;
    /**
     * Stored by the subclass's setViewModel and returned unchanged by getViewModel; it is null
     * until a model is set.
     */
    @Bindable
    protected OutgoingCallViewModel mViewModel;

    /**
     * The views arrive by position, and OutgoingCallBindingImpl passes specific binding slots in
     * this order, so reordering the parameters here must be mirrored there.
     */
    protected OutgoingCallBinding(Object _bindingComponent, View _root, int _localFieldCount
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

    public abstract void setViewModel(@Nullable OutgoingCallViewModel viewModel);

    @Nullable
    public OutgoingCallViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static OutgoingCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToParent) {
        // Fills in the default component from DataBindingUtil and delegates to the four-argument
        // form.
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OutgoingCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast depends on fragment_outgoing_call producing a binding that extends this type.
        return (OutgoingCallBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_outgoing_call, root,
                attachToRoot, bindingComponent);
    }
}
