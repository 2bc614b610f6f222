// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview), which no registry reachable
// here serves; it also needs a camera device. This one is a plain View with no camera: frames
// are handed to it through decodeFrame(Bitmap), decoded with ZXing's QRCodeReader, and the text
// is reported to the listener while the camera is started and decoding is enabled. Focus, torch
// and camera choice have nothing to act on and are ignored.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.EnumMap;
import java.util.Map;

public class QRCodeReaderView extends View {

    /** Told the text of each QR code read while decoding is enabled. */
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private boolean cameraStarted;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    /** Ignored: there is no camera to focus. */
    public void setAutofocusInterval(long intervalMillis) {
    }

    /** Ignored: there is no torch. */
    public void setTorchEnabled(boolean enabled) {
    }

    /** Ignored: there is no camera to choose. */
    public void setBackCamera() {
    }

    /** From now on frames given to decodeFrame are decoded. */
    public void startCamera() {
        cameraStarted = true;
    }

    /** From now on frames given to decodeFrame are dropped. */
    public void stopCamera() {
        cameraStarted = false;
    }

    /**
     * Takes one camera frame. When the camera is started, decoding is enabled and the frame holds
     * a QR code, reports its text and finder points (in frame pixels) to the listener on the
     * caller's thread.
     *
     * @return whether a code was read and reported
     */
    public boolean decodeFrame(Bitmap frame) {
        if (!cameraStarted || !decodingEnabled || listener == null) {
            return false;
        }
        Result result = decode(frame);
        if (result == null) {
            return false;
        }
        ResultPoint[] found = result.getResultPoints();
        PointF[] points = new PointF[found == null ? 0 : found.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(found[i].getX(), found[i].getY());
        }
        listener.onQRCodeRead(result.getText(), points);
        return true;
    }

    private static Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
