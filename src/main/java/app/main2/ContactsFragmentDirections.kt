/*
 * Builds the navigation actions that leave the contacts screen, each as a NavDirections that pairs
 * a destination action ID with an argument Bundle. Callers only use the companion factories, which
 * return the interface type so the private data classes stay hidden. Contact data goes into the
 * Bundle under the key "contacts", either as a Parcelable array or as one Parcelable or
 * Serializable item. The QR scanner and Koi code actions carry no arguments.
 */
package app.main2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import java.io.Serializable

class ContactsFragmentDirections {
    /**
     * Carries the whole contact array to the search screen; the Bundle is rebuilt each time
     * arguments is read.
     */
    private data class ActionContactsFragmentToContactsSearchFragment(
        val contacts: Array<Contacts>
    ) : NavDirections {
        override val actionId: Int = R.id.action_contactsFragment_to_contactsSearchFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Stores the array under "contacts", the same key the other actions in this class
                // use.
                result.putParcelableArray("contacts", this.contacts)
                return result
            }
    }

    private data class ActionContactsFragmentToContactsEditFragment(
        val contacts: Array<Contacts>
    ) : NavDirections {
        override val actionId: Int = R.id.action_contactsFragment_to_contactsEditFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("contacts", this.contacts)
                return result
            }
    }

    private data class ActionContactsFragmentToCustomizeNameFragment(
        val contacts: Contacts
    ) : NavDirections {
        override val actionId: Int = R.id.action_contactsFragment_to_customizeNameFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Picks the storage form at run time: Parcelable is tried first, then
                // Serializable, and any other type makes reading arguments throw instead of
                // building the Bundle.
                if (Parcelable::class.java.isAssignableFrom(Contacts::class.java)) {
                    result.putParcelable("contacts", this.contacts as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Contacts::class.java)) {
                    result.putSerializable("contacts", this.contacts as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        Contacts::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    companion object {
        fun actionToContactsSearch(contacts: Array<Contacts>): NavDirections = ActionContactsFragmentToContactsSearchFragment(contacts)

        /**
         * ActionOnlyNavDirections supplies an empty argument Bundle, so the destination gets no
         * contacts.
         */
        fun actionToQrScanner(): NavDirections = ActionOnlyNavDirections(R.id.action_contactsFragment_to_QRScannerFragment)

        fun actionToCustomizeName(contacts: Contacts): NavDirections = ActionContactsFragmentToCustomizeNameFragment(contacts)

        fun actionToContactsEdit(contacts: Array<Contacts>): NavDirections = ActionContactsFragmentToContactsEditFragment(contacts)

        fun actionToEnterKoiCode(): NavDirections = ActionOnlyNavDirections(R.id.action_contactsFragment_to_enterKoiCodeFragment)
    }
}
