/*
 * Holds the thirteen ImageButtons of the numpad layout and the DialpadViewModel variable, which
 * the concrete portrait and landscape bindings supply and bind. Those bindings pass the found
 * views into the constructor and implement setViewModel; getViewModel only reads the protected
 * mViewModel they share with this class.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.main2.DialpadViewModel;

/**
 * Base binding for the keypad layout numpad (portrait ControlPanelBinding, landscape
 * KeypadBinding): twelve keys bound to the DialpadViewModel, and one idle key (imageButton).
 */
public abstract class ControlButtonsBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageButton dialButton1;
    @NonNull
    public final ImageButton dialButton2;
    @NonNull
    public final ImageButton dialButton3;
    @NonNull
    public final ImageButton dialButton4;
    @NonNull
    public final ImageButton dialButton5;
    @NonNull
    public final ImageButton dialButton6;
    @NonNull
    public final ImageButton dialButton7;
    @NonNull
    public final ImageButton dialButton8;
    @NonNull
    public final ImageButton dialButton9;
    @NonNull
    public final ImageButton dialButton10;
    @NonNull
    public final ImageButton dialButton11;
    @NonNull
    public final ImageButton dialButton12;
    @NonNull
    public final ImageButton imageButton;

    /**
     * Null until an implementation of setViewModel assigns it; getViewModel returns it as is.
     */
    protected DialpadViewModel mViewModel;

    /**
     * The keys come in the order the subclasses pass them: 12, 11, 10, then 1 to 9, then the idle
     * key.
     */
    protected ControlButtonsBindingBase(Object bindingComponent, View root, int localFieldCount,
            ImageButton dialButton12, ImageButton dialButton11, ImageButton dialButton10,
            ImageButton dialButton1, ImageButton dialButton2, ImageButton dialButton3,
            ImageButton dialButton4, ImageButton dialButton5, ImageButton dialButton6,
            ImageButton dialButton7, ImageButton dialButton8, ImageButton dialButton9,
            ImageButton imageButton) {
        // localFieldCount goes to ViewDataBinding unchanged and sizes the binding's table of
        // observed fields.
        super(bindingComponent, root, localFieldCount);
        // Every key parameter has the same type, so a call site that swaps two arguments still
        // compiles but wires a key to the wrong field; keep the parameter order and these
        // assignments matched.
        this.dialButton12 = dialButton12;
        this.dialButton11 = dialButton11;
        this.dialButton10 = dialButton10;
        this.dialButton1 = dialButton1;
        this.dialButton2 = dialButton2;
        this.dialButton3 = dialButton3;
        this.dialButton4 = dialButton4;
        this.dialButton5 = dialButton5;
        this.dialButton6 = dialButton6;
        this.dialButton7 = dialButton7;
        this.dialButton8 = dialButton8;
        this.dialButton9 = dialButton9;
        this.imageButton = imageButton;
    }

    /**
     * getViewModel reads mViewModel, so an implementation that does not assign it leaves
     * getViewModel returning null.
     */
    public abstract void setViewModel(@Nullable DialpadViewModel viewModel);

    @Nullable
    public DialpadViewModel getViewModel() {
        return mViewModel;
    }
}
