/*
 * Abstract data-binding base for dialog_qrcode. It holds the card, the avatar, two image views and
 * the name and number texts, plus a QRCodeDialog.QRCodeDialogBuilder variable that supplies their
 * content. A subclass passes the views in through the constructor and implements setDialogInfo.
 * Both inflate methods build the layout with no parent, detached.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.dialog.QRCodeDialog;

public abstract class QRCodeDialogBinding extends ViewDataBinding {
    @NonNull
    public final androidx.cardview.widget.CardView backgroundView;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final android.widget.ImageView imageView5;
    @NonNull
    public final android.widget.ImageView logoImage;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.TextView numberText;
    /**
     * Written by the subclass's setDialogInfo; no code in this class reads it.
     */
    protected QRCodeDialog.QRCodeDialogBuilder mDialogInfo;

    /**
     * The argument order differs from the field order: imageView5, logoImage (the QR code),
     * backgroundView (the card), nameText, numberText, avatarImage. Subclasses must pass them in
     * this order.
     */
    protected QRCodeDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView imageView5, android.widget.ImageView qrcodeImage, androidx.cardview.widget.CardView cardView, android.widget.TextView nameText, android.widget.TextView numberText, de.hdodenhof.circleimageview.CircleImageView avatarImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView5 = imageView5;
        // Each field takes the parameter at its argument position. Swapping two ImageView or
        // TextView arguments in a subclass would compile but bind the wrong view.
        this.backgroundView = cardView;
        this.avatarImage = avatarImage;
        this.logoImage = qrcodeImage;
        this.nameText = nameText;
        this.numberText = numberText;
    }

    @NonNull
    public static QRCodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QRCodeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false mean the returned root is unattached and its XML layout params
        // are not applied; the caller must add it to a window or parent.
        return (QRCodeDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_qrcode, null, false, component);
    }

    public abstract void setDialogInfo(@Nullable QRCodeDialog.QRCodeDialogBuilder DialogInfo);
}
