/*
 * Carries the Contacts array passed to the edit screen through navigation. fromBundle reads the
 * array back from a Bundle under the key "contacts". equals, hashCode and toString compare, hash
 * and print the array by content rather than by reference.
 */
package app.main2

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zendavel.koimeeter.data.source.local.models.Contacts

class ContactsEditFragmentArgs(
    val contacts: Array<Contacts>
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactsEditFragmentArgs) return false

        if (!contacts.contentEquals(other.contacts)) return false

        return true
    }

    override fun hashCode(): Int {
        return contacts.contentHashCode()
    }

    override fun toString(): String {
        return "ContactsEditFragmentArgs(contacts=${contacts.contentToString()})"
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): ContactsEditFragmentArgs {
            // Setting the class loader lets the Bundle unparcel Contacts objects whose classes the
            // default loader may not find.
            bundle.classLoader = ContactsEditFragmentArgs::class.java.classLoader
            val __contacts :Array<Contacts>?
            if (bundle.containsKey("contacts")) {
                // Each element is cast to Contacts, so a Parcelable of another type throws
                // ClassCastException. A key that is present but holds null reaches the null check
                // below.
                __contacts = bundle.getParcelableArray("contacts")?.map { it as Contacts }?.toTypedArray()
                if (__contacts == null) {
                    throw IllegalArgumentException("Argument \"contacts\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contacts\" is missing and does not have an android:defaultValue")
            }
            return ContactsEditFragmentArgs(__contacts)
        }
    }
}
