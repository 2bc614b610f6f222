/*
 * Rebuilds the required "contacts" array argument from a navigation Bundle. fromBundle first sets
 * the class loader so the parcelled Contacts can be unmarshalled. It then rejects a missing key or
 * a null value with IllegalArgumentException.
 */
package app.main2

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zendavel.koimeeter.data.source.local.models.Contacts

data class ContactsSearchFragmentArgs(
    val contacts: Array<Contacts>
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContactsSearchFragmentArgs {
            bundle.setClassLoader(ContactsSearchFragmentArgs::class.java.classLoader)
            val __contacts : Array<Contacts>
            if (bundle.containsKey("contacts")) {
                // Each Parcelable element is cast to Contacts, so an element of another type
                // raises ClassCastException rather than IllegalArgumentException.
                __contacts = bundle.getParcelableArray("contacts")?.map { it as Contacts }?.toTypedArray() ?: throw IllegalArgumentException("Argument \"contacts\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"contacts\" is missing and does not have an android:defaultValue")
            }
            return ContactsSearchFragmentArgs(__contacts)
        }
    }
}
