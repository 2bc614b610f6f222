/*
 * Builds the navigation directions from the dialpad screen to the user-info dialog. The companion
 * factory wraps a SearchDeviceResult, and each read of arguments builds a fresh Bundle.
 */
package app.main2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import java.io.Serializable

class DialpadFragmentDirections {
    /**
     * As a data class, two directions holding equal userInfo compare equal.
     */
    private data class ActionDialpadFragmentToUserInfoDialog(val userInfo: SearchDeviceResult) : NavDirections {
        override val actionId: Int = R.id.action_dialpadFragment_to_userInfoDialog
        override val arguments: Bundle
            @Suppress("UNCHECKED_CAST")
            get() {
                val result = Bundle()
                // The type check runs when arguments is read and tries Parcelable before
                // Serializable. If neither matches, reading arguments throws instead of returning
                // a Bundle.
                if (Parcelable::class.java.isAssignableFrom(SearchDeviceResult::class.java)) {
                    result.putParcelable("userInfo", this.userInfo as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(SearchDeviceResult::class.java)) {
                    result.putSerializable("userInfo", this.userInfo as Serializable)
                } else {
                    throw UnsupportedOperationException(SearchDeviceResult::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionToUserInfoDialog(userInfo: SearchDeviceResult): NavDirections {
            return ActionDialpadFragmentToUserInfoDialog(userInfo)
        }
    }
}
