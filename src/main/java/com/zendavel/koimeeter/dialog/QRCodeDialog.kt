/*
 * Shows a dialog holding a QR code for a device code, together with text and avatar values bound
 * into the layout. Callers fill a QRCodeDialogBuilder and call show or create. FACTORY puts the
 * builder into the fragment's arguments as a Parcelable under "builder", onCreate reads it back,
 * and onCreateDialog binds it and renders the QR bitmap. Because the builder travels through a
 * Bundle, writeToParcel and createFromParcel must keep the same field order. Any touch on the
 * background view closes the dialog.
 */
package com.zendavel.koimeeter.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.zendavel.koimeeter.R
import app.binding.QRCodeDialogBinding
import logging.Logger
import java.util.EnumMap

class QRCodeDialog : DialogFragment() {
    private lateinit var binding: QRCodeDialogBinding
    private lateinit var builder: QRCodeDialogBuilder

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding is inflated without a parent container, since its root becomes the dialog's
        // whole content.
        binding = QRCodeDialogBinding.inflate(LayoutInflater.from(requireContext()))
        // The builder used here was set in onCreate, which the fragment lifecycle runs before
        // onCreateDialog, so the lateinit field is ready.
        binding.setDialogInfo(this.builder)
        val dialog = Dialog(requireContext(), R.style.My_Theme_AppCompat_Dialog)
        dialog.setContentView(binding.root)

        // When the device code is null no QR image is set, and logoImage keeps whatever the layout
        // gives it.
        builder.deviceCode?.let {
            binding.logoImage.setImageBitmap(createQrBitmap(it))
        }

        // The listener returns true for every touch, so the first event reaching the background,
        // even a press-down, dismisses the dialog and is consumed.
        binding.backgroundView.setOnTouchListener { _, _ -> onDialogTouch() }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must come from FACTORY.create; if the bundle or its "builder" entry is absent,
        // the cast throws.
        builder = arguments?.getParcelable<QRCodeDialogBuilder>("builder") as QRCodeDialogBuilder
    }

    private fun onDialogTouch(): Boolean {
        dismiss()
        return true
    }

    /**
     * Renders the code into a square whose side is half the shorter screen dimension; on a 1080 by
     * 2340 display, size is 1080 / 2 = 540 pixels.
     */
    private fun createQrBitmap(deviceCode: String): Bitmap {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val size = kotlin.math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2

        // What gets encoded is a fixed address string carrying the device code as its koicode
        // query parameter.
        val qrCodeString = "https://www.vendor.example?koicode=$deviceCode"
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        val qrCodeWriter = MultiFormatWriter()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        try {
            // Level H is the highest error correction ZXing offers, so the code stays readable
            // with part of it covered.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            val bitMatrix =
                qrCodeWriter.encode(qrCodeString, BarcodeFormat.QR_CODE, size, size, hints)
            // Each matrix cell maps to the pixel at the same coordinates, black where the matrix
            // is set and white otherwise; for size 540 that is 291600 setPixel calls.
            for (x in 0 until size) {
                for (y in 0 until size) {
                    val shouldColorBlack = bitMatrix[y, x]
                    val shouldColor = if (shouldColorBlack) Color.BLACK else Color.WHITE
                    bitmap.setPixel(y, x, shouldColor)
                }
            }
        } catch (e: WriterException) {
            // On an encoding failure the error is logged and the freshly created bitmap is
            // returned unfilled, so it stays fully transparent.
            Logger.logError(e)
        }

        return bitmap
    }

    /**
     * Carries the dialog's inputs through the arguments Bundle; setters return this so calls can
     * be chained.
     */
    class QRCodeDialogBuilder : Parcelable {
        var text: String? = null
            private set
        var avatar: String? = null
            private set
        var deviceCode: String? = null
            private set

        fun create(): QRCodeDialog {
            return FACTORY.create(this)
        }

        fun setAvatar(avatar: String): QRCodeDialogBuilder {
            this.avatar = avatar
            return this
        }

        fun setText(text: String): QRCodeDialogBuilder {
            this.text = text
            return this
        }

        fun setDeviceCode(text: String): QRCodeDialogBuilder {
            this.deviceCode = text
            return this
        }

        /**
         * Each call builds a new dialog through create, so the same builder can be shown more than
         * once.
         */
        fun show(fragmentManager: FragmentManager, tag: String = "QRCodeDialog") {
            val dialog = this.create()
            dialog.show(fragmentManager, tag)
        }

        override fun describeContents(): Int {
            return 0
        }

        // A marker is written, followed by the builder's text, avatar and device code.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
            dest.writeString(text)
            dest.writeString(avatar)
            dest.writeString(deviceCode)
        }

        companion object CREATOR : Parcelable.Creator<QRCodeDialogBuilder> {
            override fun createFromParcel(parcel: Parcel): QRCodeDialogBuilder {
                // The marker is read so the parcel position matches writeToParcel; the fields
                // follow in the order they were written.
                parcel.readInt()
                val builder = QRCodeDialogBuilder()
                // Null strings are skipped, so a field written as null stays null after reading.
                parcel.readString()?.let { builder.setText(it) }
                parcel.readString()?.let { builder.setAvatar(it) }
                parcel.readString()?.let { builder.setDeviceCode(it) }
                return builder
            }

            override fun newArray(size: Int): Array<QRCodeDialogBuilder?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object FACTORY {
        fun create(builder: QRCodeDialogBuilder): QRCodeDialog {
            val dialog = QRCodeDialog()
            val bundle = Bundle()
            bundle.putParcelable("builder", builder)
            dialog.arguments = bundle
            return dialog
        }
    }
}
