/*
 * Decides whether the device should be treated as a tablet: it is one if it has no telephony radio
 * or if its screen counts as large by size or by shape.
 */
package app.contacts

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class DeviceTypeDetector(private val context: Context) {
    fun isTablet(): Boolean {
        return hasNoTelephony() || isLargeScreen()
    }

    // True when the device has no telephony radio
    private fun hasNoTelephony(): Boolean {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return manager.phoneType == TelephonyManager.PHONE_TYPE_NONE
    }

    private fun isLargeScreen(): Boolean {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        var widthPixels: Int
        var heightPixels: Int
        // From API 30 the pixel size comes from the current window bounds, and before that from
        // the real display metrics; both branches fill displayMetrics because its xdpi and ydpi
        // are needed below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val realSize = windowManager.currentWindowMetrics.bounds
            widthPixels = realSize.width()
            heightPixels = realSize.height()
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            widthPixels = displayMetrics.widthPixels
            heightPixels = displayMetrics.heightPixels
        }

        val longSide = max(widthPixels, heightPixels).toFloat()
        val shortSide = min(widthPixels, heightPixels).toFloat()
        // Example: 1080 by 2400 pixels gives 2400 / 1080 ≈ 2.22, which is not below 2.
        val aspectRatio = longSide / shortSide

        val widthInches = widthPixels / displayMetrics.xdpi
        val heightInches = heightPixels / displayMetrics.ydpi
        // Example: 1080 by 2400 pixels at 400 dpi on both axes gives 2.7 by 6 inches, a diagonal
        // of about 6.58, which is under 7.
        val diagonalInches = sqrt((widthInches.pow(2) + heightInches.pow(2)).toDouble())

        // Screens of at least 7 inches or with an aspect ratio below 2 count as large
        return diagonalInches >= 7.0 || aspectRatio < 2.0
    }
}
