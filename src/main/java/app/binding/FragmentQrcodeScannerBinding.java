/*
 * Base binding for the QR-code scanner screen. It holds the camera image, the action text, the
 * layout container, the scanner frame and the hint text, along with a QrcodeScannerViewModel slot
 * that a subclass fills through setViewModel. The static inflate overloads create it from the
 * fragment_qrcode_scanner layout using either the default or a given binding component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import qrscanner.QrcodeScannerViewModel;

public abstract class FragmentQrcodeScannerBinding extends ViewDataBinding {

    public final ImageView imageView;
    public final TextView actionText;
    public final ConstraintLayout containerLayout;
    public final FrameLayout scannerContainer;
    public final TextView hintText;

    protected QrcodeScannerViewModel viewModel;

    /**
     * Parameters are stored in order as imageView, actionText, containerLayout, scannerContainer
     * and hintText; the parameter names differ from the field names.
     */
    protected FragmentQrcodeScannerBinding(Object bindingComponent, View root, int rebindIndex, ImageView cameraImageView, TextView actionText, ConstraintLayout containerLinearLayout, FrameLayout scannerContainer, TextView hintText) {
        super(bindingComponent, root, rebindIndex);
        this.imageView = cameraImageView;
        this.actionText = actionText;
        this.containerLayout = containerLinearLayout;
        this.scannerContainer = scannerContainer;
        this.hintText = hintText;
    }

    public abstract void setViewModel(QrcodeScannerViewModel viewModel);

    /**
     * Returns the last view model set, or null before any.
     */
    public QrcodeScannerViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Uses the process-wide default binding component from DataBindingUtil.
     */
    public static FragmentQrcodeScannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateWithComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentQrcodeScannerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        // Inflates fragment_qrcode_scanner into parent, attaching it only when attachToParent is
        // true.
        return inflateInternal(inflater, com.zendavel.koimeeter.R.layout.fragment_qrcode_scanner, parent, attachToParent, bindingComponent);
    }

}
