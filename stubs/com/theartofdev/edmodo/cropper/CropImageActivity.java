// Stand-in for the Android Image Cropper library's CropImageActivity
// (com.theartofdev.edmodo.cropper), which no registry reachable here serves. This one shows no
// crop screen: like the library, it writes the result to a file in the app's cache and returns
// RESULT_OK with that file's file:// Uri; the file holds the given image as it is (uncropped).
// It returns RESULT_CANCELED when it was given no image or the image cannot be read, and
// finishes at once.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Uri cropped = source == null ? null : copyToCache(source);
        if (cropped == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(cropped));
        }
        finish();
    }

    /** The image behind source copied to a new cache file, as its file Uri; null if unreadable. */
    private Uri copyToCache(Uri source) {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
