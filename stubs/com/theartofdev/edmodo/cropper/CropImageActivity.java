// Stand-in for the Android Image Cropper library's CropImageActivity
// (com.theartofdev.edmodo.cropper), which no registry reachable here serves. This one shows no
// crop screen: it returns RESULT_OK with the image it was given as the cropped image (uncropped,
// same Uri), or RESULT_CANCELED when it was given none, and finishes at once.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        if (source == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(source));
        }
        finish();
    }
}
