/*
 * Navigation arguments for a dialog, holding one required SearchDeviceResult that fromBundle reads
 * back from a Bundle under the key "userInfo". fromBundle throws IllegalArgumentException when
 * that key is absent or maps to null.
 */
package ui.dialog

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import java.io.Serializable

data class UserInfoDialogArgs(
        val userInfo: SearchDeviceResult
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserInfoDialogArgs {
            // The class loader is set before reading so the Bundle can unparcel the app's own
            // types.
            bundle.classLoader = UserInfoDialogArgs::class.java.classLoader
            val __userInfo: SearchDeviceResult?
            when {
                bundle.containsKey("userInfo") -> {
                    // The type check comes before the cast; a type that is neither Parcelable nor
                    // Serializable gets UnsupportedOperationException instead.
                    if (Parcelable::class.java.isAssignableFrom(SearchDeviceResult::class.java)
                            || Serializable::class.java.isAssignableFrom(SearchDeviceResult::class.java)) {
                        __userInfo = bundle.get("userInfo") as SearchDeviceResult?
                    } else {
                        throw UnsupportedOperationException(SearchDeviceResult::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }
                    if (__userInfo == null) {
                        throw IllegalArgumentException("Argument \"userInfo\" is marked as non-null but was passed a null value.")
                    }
                }
                else -> {
                    throw IllegalArgumentException("Required argument \"userInfo\" is missing and does not have an android:defaultValue")
                }
            }
            // __userInfo is non-null here, as every other branch throws.
            return UserInfoDialogArgs(__userInfo)
        }
    }
}
