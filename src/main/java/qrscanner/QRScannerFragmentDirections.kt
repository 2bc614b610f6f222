/*
 * Describes the single navigation action from the QR scanner screen to the user info dialog,
 * carrying one SearchDeviceResult. Callers use the companion factory, which returns the private
 * action type only as NavDirections. The navigation component then reads actionId and arguments,
 * and the argument bundle is rebuilt on every read of arguments.
 */
package qrscanner

import android.os.Bundle
import android.os.Parcelable
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import java.io.Serializable
import androidx.navigation.NavDirections

class QRScannerFragmentDirections private constructor() {
  /**
   * This class is private, so callers only get it as a NavDirections from actionToUserInfoDialog.
   */
  private data class ActionQRScannerFragmentToUserInfoDialog(
    public val userInfo: SearchDeviceResult
  ) : NavDirections {
    public override val actionId: Int = R.id.action_QRScannerFragment_to_userInfoDialog

    // Packs the user info into the navigation arguments
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle get() {
      val result = Bundle()
      // Parcelable is checked before Serializable, so a type implementing both is stored as
      // Parcelable. Either way it is stored under the key "userInfo", which the receiving side
      // must read.
      if (Parcelable::class.java.isAssignableFrom(SearchDeviceResult::class.java)) {
        result.putParcelable("userInfo", this.userInfo as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SearchDeviceResult::class.java)) {
        result.putSerializable("userInfo", this.userInfo as Serializable)
      } else {
        // This fails only when arguments is read, not when the action is built.
        throw UnsupportedOperationException(SearchDeviceResult::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    /**
     * Two actions are equal only when their userInfo values are equal, which matches hashCode
     * using userInfo alone.
     */
    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || javaClass != other.javaClass) return false

      other as ActionQRScannerFragmentToUserInfoDialog

      if (userInfo != other.userInfo) return false

      return true
    }

    public override fun hashCode(): Int {
      var result = userInfo.hashCode()
      return result
    }

    public override fun toString(): String {
      return "ActionQRScannerFragmentToUserInfoDialog(userInfo=$userInfo)"
    }
  }

  public companion object {
    /**
     * This is the only way to build the action, because its class is private.
     */
    public fun actionToUserInfoDialog(userInfo: SearchDeviceResult): NavDirections =
        ActionQRScannerFragmentToUserInfoDialog(userInfo)
  }
}
