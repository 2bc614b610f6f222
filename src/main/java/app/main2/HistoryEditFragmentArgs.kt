/*
 * Reads the History array handed to the history edit screen. fromBundle restores it from the
 * "histories" key written by HistoryEditDirections. It throws IllegalArgumentException when the
 * key is absent or maps to null. toString prints the array's elements.
 */
package app.main2

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zendavel.koimeeter.data.source.local.models.History

class HistoryEditFragmentArgs(
    val histories: Array<History>
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HistoryEditFragmentArgs) return false

        if (histories != other.histories) return false

        return true
    }

    override fun hashCode(): Int {
        return histories.contentHashCode()
    }

    override fun toString(): String {
        return "HistoryEditFragmentArgs(histories=${histories.contentToString()})"
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): HistoryEditFragmentArgs {
            // Setting the class loader lets the Bundle rebuild History objects from their parcels.
            bundle.classLoader = HistoryEditFragmentArgs::class.java.classLoader
            val __histories :Array<History>?
            if (bundle.containsKey("histories")) {
                // Each element is cast to History, so a Parcelable of another type throws
                // ClassCastException rather than IllegalArgumentException.
                __histories = bundle.getParcelableArray("histories")?.map { it as History }?.toTypedArray()
                if (__histories == null) {
                    throw IllegalArgumentException("Argument \"histories\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"histories\" is missing and does not have an android:defaultValue")
            }
            return HistoryEditFragmentArgs(__histories)
        }
    }
}
