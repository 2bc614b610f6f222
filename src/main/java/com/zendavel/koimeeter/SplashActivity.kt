/*
 * Shows a splash screen that creates a user scope, sets the orientation, checks connectivity, and
 * after one second opens either the main screen or the login screen. onCreate drives the whole
 * flow. With no network, it shows a dialog that cannot be cancelled, whose button finishes the
 * activity, and the delayed navigation is never posted. The main-thread handler holds the pending
 * navigation, and onDestroy clears it so openNextScreen does not run after the activity is
 * destroyed.
 */
package com.zendavel.koimeeter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.contacts.AppPreferences
import app.scope.componentScope
import com.zendavel.koimeeter.dialog.MessageDialog
import com.zendavel.koimeeter.login.LoginActivity
import org.koin.core.qualifier.named

class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Lazy, so the application context is read only when first used, after the activity is
     * attached.
     */
    private val settings by lazy {
        AppPreferences.getInstance(applicationContext)
    }

    private fun openNextScreen() {
        // Both tokens must be non-empty to skip login; if either the access token or the device
        // token is empty, the user goes to LoginActivity.
        val intent = if (settings.accessToken.isNotEmpty() && settings.deviceToken.isNotEmpty()) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, LoginActivity::class.java)
        }
        startActivity(intent)
        // Finishing removes the splash from the back stack, so pressing back does not return to
        // it.
        finish()
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as? ConnectivityManager
                ?: return false
        // On Q and later, only the active network's INTERNET capability counts; older versions
        // scan every network for a connected one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?: return false
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        for (network in connectivityManager.allNetworks) {
            // A null NetworkInfo for any network ends the scan with false, even if a later network
            // is connected.
            val networkInfo = connectivityManager.getNetworkInfo(network) ?: return false
            if (networkInfo.isConnected) {
                return true
            }
        }
        return false
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes sure a scope with id koiCode and qualifier USER_SCOPE exists before the rest of
        // onCreate runs.
        componentScope().getOrCreateScope(settings.koiCode, named("USER_SCOPE"))
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = if (settings.isTablet) {
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        setContentView(R.layout.activity_splash)
        if (!isNetworkAvailable(this)) {
            MessageDialog
                .Builder()
                .setCancelable(false)
                .setTitle(getString(R.string.dialog_msg_notice_title))
                .setMessage(getString(R.string.dialog_msg_no_network))
                .setPositiveButton(getString(R.string.meetersettings_close)) { _: DialogInterface, _: Int -> finish() }
                .show(supportFragmentManager)
            return
        }
        handler.postDelayed(
            {
                openNextScreen()
            },
            1000
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    companion object
}
