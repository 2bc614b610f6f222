/*
 * Rebuilds the required single "contacts" argument from a navigation Bundle by reading it untyped
 * and casting it to Contacts. A missing key or a null value throws IllegalArgumentException.
 */
package app.main2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zendavel.koimeeter.data.source.local.models.Contacts
import java.io.Serializable

data class CustomizeNameFragmentArgs(
    val contacts: Contacts
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CustomizeNameFragmentArgs {
            bundle.setClassLoader(CustomizeNameFragmentArgs::class.java.classLoader)
            val __contacts : Contacts?
            if (bundle.containsKey("contacts")) {
                // The check depends only on the Contacts class, so it gives the same result on
                // every call. If it is false, any bundle holding the key throws
                // UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(Contacts::class.java) ||
                        Serializable::class.java.isAssignableFrom(Contacts::class.java)) {
                    // Casting to the nullable type lets a stored null reach the explicit check
                    // below, while a value of another type throws ClassCastException.
                    __contacts = bundle.get("contacts") as Contacts?
                } else {
                    throw UnsupportedOperationException(Contacts::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__contacts == null) {
                    throw IllegalArgumentException("Argument \"contacts\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contacts\" is missing and does not have an android:defaultValue")
            }
            return CustomizeNameFragmentArgs(__contacts)
        }
    }
}
