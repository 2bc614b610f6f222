/*
 * Builds the navigation action from the history screen to the history edit screen. toAction wraps
 * a History array in a private NavDirections. Its actionId names the destination, and its
 * arguments Bundle stores the array under "histories", the key HistoryEditFragmentArgs.fromBundle
 * reads.
 */
package app.main2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.History

@Suppress("unused", "SpellCheckingInspection")
class HistoryEditDirections private constructor() {
    private data class ActionToHistoryEdit(
        private val histories: Array<History>
    ) : NavDirections {

        override val actionId: Int = R.id.action_historyFragment_to_historyEditFragment

        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                result.putParcelableArray("histories", this.histories as Array<Parcelable>)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionToHistoryEdit) return false

            if (histories != other.histories) return false

            return true
        }

        override fun hashCode(): Int {
            return histories.contentHashCode()
        }

        override fun toString(): String {
            return "ActionHistoryFragmentToHistoryEditFragment(histories=${histories.contentToString()})"
        }
    }

    companion object {
        fun toAction(histories: Array<History>): NavDirections =
            ActionToHistoryEdit(
                histories
            )
    }
}
