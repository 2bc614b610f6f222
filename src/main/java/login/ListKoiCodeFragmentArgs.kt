/*
 * Carries an optional array of Contacts as navigation arguments and rebuilds it from a Bundle,
 * mapping an absent key or stored null to null.
 */
package login

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zendavel.koimeeter.data.source.local.models.Contacts

data class ListKoiCodeFragmentArgs(
    val accountList: Array<Contacts>? = null
) : NavArgs {


    @Suppress("UNCHECKED_CAST")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ListKoiCodeFragmentArgs {
            // The class loader must be set before reading, so the Parcelable Contacts can be
            // unmarshalled from the bundle.
            bundle.classLoader = ListKoiCodeFragmentArgs::class.java.classLoader
            val __accountList: Array<Contacts>? = if (bundle.containsKey("accountList")) {
                val __array = bundle.getParcelableArray("accountList")
                if (__array != null) {
                    // Each element must be a Contacts instance
                    __array.map { it as Contacts }.toTypedArray()
                } else {
                    null
                }
            } else {
                // A missing key and a stored null array both produce a null accountList.
                null
            }
            return ListKoiCodeFragmentArgs(__accountList)
        }
    }
}
