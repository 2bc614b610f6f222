package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the landscape fragment_qrcode_scanner. It has the views, tags and ids of the portrait
 * layout in another arrangement, so it binds them as FragmentQrcodeScannerBindingImpl does.
 */
public class FragmentQrcodeScannerLandBinding extends FragmentQrcodeScannerBindingImpl {

    public FragmentQrcodeScannerLandBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
