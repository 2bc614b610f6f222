/*
 * Starts a gallery pick for one image and returns its URI, or null when the user cancels.
 */
package com.zendavel.koimeeter.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

class PickPhotoContract: ActivityResultContract<Uri, Uri?>() {
    /**
     * The input URI is unused; the intent always targets the external images collection.
     */
    override fun createIntent(context: Context, input: Uri): Intent {
        return Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        return if (resultCode == android.app.Activity.RESULT_OK) intent?.data else null
    }
}
