/*
 * Hosts the in-call screen. onCreate lets the window show over the lock screen and turn the screen
 * on, then lays content edge to edge. It sets CallState to calling and places a VideoCallFragment
 * in contentFrame for any of the four call and meeting function types; onDestroy clears the
 * calling state. On tablets, the content container gets a bottom margin equal to the navigation
 * bar height in landscape and none in portrait, recomputed on configuration changes.
 * createRtcController fetches the P2P or SFU view model from a scope chosen by the stored koiCode.
 */
package com.zendavel.koimeeter.videocall.p2p

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.call2.CallNotifier
import app.call2.CallState
import app.call.CallViewModel
import app.call.VideoCallViewModel
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.videocall.p2p.ui.videocall.VideoCallFragment
import app.call.CallProtocol.FunctionType
import app.scope.componentScope
import logging.Logger
import app.rtc.RtcArch
import app.contacts.AppPreferences
import videocall.sfu.SFUVideoCallViewModel

class VideoCallActivity : AppCompatActivity() {

    var currentFragment: Fragment? = null
        private set
    private var permissionCallback: PermissionCallback? = null

    private val dependencies by lazy {
        AppPreferences.getInstance(this.applicationContext)
    }

    /**
     * Every result must be granted; an empty array, as delivered on cancellation, counts as not
     * granted.
     */
    private fun allPermissionsGranted(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty())
            return false
        else {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    return false
            }
        }
        return true
    }

    private fun createFragmentForFunctionType(): Fragment? {
        // Read without a cast, so a missing extra is null and falls to the else branch instead of
        // throwing.
        val functionType = intent.getSerializableExtra("function_type")
        Logger.info("Function type is $functionType")

        return when (functionType) {
            FunctionType.VIDEO_CALL_INCOMING,
            FunctionType.VIDEO_CALL_OUTGOING,
            FunctionType.MEETING_INCOMING,
            FunctionType.MEETING_OUTGOING
            -> {
                // Reuses a fragment already in contentFrame, such as one restored after
                // recreation, rather than stacking a second one.
                val videoFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as VideoCallFragment?
                videoFragment ?: VideoCallFragment.newInstance()
            }
            else -> {
                Logger.error("Function type is invalid.")
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("onCreate")
        super.onCreate(savedInstanceState)

        // API 27 and later offer activity methods for this; older versions need the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }

        applyImmersiveWindow(window, Color.TRANSPARENT)

        setContentView(R.layout.activity_videocall)

        if (dependencies.isTablet) {
            applyNavigationBarMargin()
        }

        // Set before the type check, so an invalid type briefly marks a call as running until
        // onDestroy clears it after finish.
        CallState.setCalling(true)
        currentFragment = createFragmentForFunctionType()
        // An invalid type leaves no fragment and posts no started notification.
        if (currentFragment == null) {
            Logger.error("Function type is invalid.")
            finish()
            return
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrame, currentFragment!!)
                .commit()

        val notifier = CallNotifier.getInstance(applicationContext)
        notifier.notifyCallStarted()
    }

    override fun onDestroy() {
        CallState.setCalling(false)
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only tablets adjust the margin, mirroring the check in onCreate.
        if (dependencies.isTablet && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                        || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            applyNavigationBarMargin()
        }
    }

    private fun applyImmersiveWindow(window: Window, statusColor: Int) {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        // Clears both translucent flags so the status bar color set next takes effect.
        window.attributes.flags = window.attributes.flags and (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION).inv()
        window.statusBarColor = statusColor
    }

    private fun applyNavigationBarMargin() {
        // Looks up the platform's navigation bar dimension; if it is not found, the margin becomes
        // 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val navBarHeight = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0

        val mainContainer: FrameLayout = findViewById(R.id.contentFrame)
        // A 126px bar in landscape gives a 126px bottom margin; portrait resets it to 0.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // Land
            val layoutParams = mainContainer.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0 , 0, 0, navBarHeight)
            mainContainer.layoutParams = layoutParams
        } else { // Port
            val layoutParams = mainContainer.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0 , 0, 0, 0)
            mainContainer.layoutParams = layoutParams
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only code 1 is routed to the callback, and a null callback drops the result.
            1 -> {
                permissionCallback?.onPermissionResult(requestCode, allPermissionsGranted(grantResults))
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * RtcArch.SFU resolves SFUVideoCallViewModel and P2P resolves VideoCallViewModel. Both are
     * fetched from the scope and returned as CallViewModel.
     */
    fun createRtcController(rtcArch: RtcArch): CallViewModel {
        val dependencies = AppPreferences.getInstance(applicationContext)

        // The scope is looked up by the koiCode stored in preferences, read fresh on each call.
        val scope = application.componentScope().getScope(dependencies.koiCode)
        val rtcClass = when (rtcArch) {
            RtcArch.P2P -> VideoCallViewModel::class
            RtcArch.SFU -> SFUVideoCallViewModel::class
        }
        return scope.get(rtcClass, null, null) as CallViewModel
    }

    interface PermissionCallback {
        fun onPermissionResult(requestCode: Int, permissionsGranted: Boolean)
    }

    companion object {
        private val TAG = VideoCallActivity::class.java.simpleName

        private val WRITE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
