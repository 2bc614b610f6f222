// Stand-in for the Android Image Cropper library's CropImage (com.theartofdev.edmodo.cropper),
// which no registry reachable here serves. This one builds the intent for the CropImageActivity
// stand-in, carrying the source image and the requested crop settings, and reads the result
// back from the intent that activity returns.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    // The image to crop is the data Uri of the request intent, the cropped image the data Uri of
    // the result intent.

    /** Intent extras: the requested output size, aspect ratio and fixed-ratio flag. */
    public static final String EXTRA_REQUESTED_WIDTH = "com.theartofdev.edmodo.cropper.REQUESTED_WIDTH";
    public static final String EXTRA_REQUESTED_HEIGHT = "com.theartofdev.edmodo.cropper.REQUESTED_HEIGHT";
    public static final String EXTRA_ASPECT_RATIO_X = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_X";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_Y";
    public static final String EXTRA_FIX_ASPECT_RATIO = "com.theartofdev.edmodo.cropper.FIX_ASPECT_RATIO";

    private CropImage() {
    }

    /** Starts describing a crop of the given image. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The result carried by the intent CropImageActivity returned, or null if it has none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return new ActivityResult(data.getData());
    }

    /** Collects the crop settings and makes the intent for CropImageActivity. */
    public static final class ActivityBuilder {

        private final Uri source;
        private int requestedWidth;
        private int requestedHeight;
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;
        private boolean fixAspectRatio;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            fixAspectRatio = fix;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .setData(source)
                    .putExtra(EXTRA_REQUESTED_WIDTH, requestedWidth)
                    .putExtra(EXTRA_REQUESTED_HEIGHT, requestedHeight)
                    .putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX)
                    .putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
        }
    }

    /** What a crop gave back. */
    public static final class ActivityResult {

        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image. */
        public Uri getUri() {
            return uri;
        }
    }
}
