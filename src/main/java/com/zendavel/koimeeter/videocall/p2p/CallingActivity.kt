/*
 * Hosts the screens shown for an outgoing or incoming video call or meeting. onCreate picks the
 * start screen of a navigation graph from the function_type extra and refuses to start while
 * CallState reports a running call. It then marks the notifier as calling and, if preferences
 * allow, creates a ringtone that onResume starts and onPause stops. onDestroy resets ClientUid and
 * cancels notification 1000. Fragments ask for camera and microphone access through
 * requestCallPermissions, which stores their callback; onRequestPermissionsResult answers it only
 * for request code 1.
 */
package com.zendavel.koimeeter.videocall.p2p

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import binding.CallingBinding
import app.call2.CallNotifier
import app.call2.CallRingtone
import app.call2.CallState
import app.call2.ClientUid
import com.zendavel.koimeeter.R
import app.call.CallProtocol.FunctionType
import logging.Logger
import app.contacts.AppPreferences

class CallingActivity : AppCompatActivity {

    private lateinit var binding: CallingBinding

    private lateinit var navController: NavController

    var currentFragment: Fragment? = null

    private var permissionCallback: PermissionCallback? = null

    private var callRingtone: CallRingtone? = null

    private var isIncoming = false

    /**
     * Created on first use; onCreate reads it for the orientation choice on every API level except
     * 26.
     */
    private val dependencies by lazy {
        AppPreferences.getInstance(this.applicationContext)
    }

    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("onCreate")
        super.onCreate(savedInstanceState)

        // API 26 only leaves orientation unrequested; elsewhere tablets follow the sensor and
        // phones stay portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O ) {
            requestedOrientation =
                    if (dependencies.isTablet) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)

        binding = CallingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideSystemUi()

        navController = findNavController(R.id.activity_calling_navigation_host)

        val inflater = navController.navInflater
        val graph = inflater.inflate(R.navigation.calling_navigation_graph)

        // A missing extra makes this cast throw, because null cannot become a non-null
        // FunctionType.
        val functionType = intent.getSerializableExtra("function_type") as FunctionType
        Logger.info("Function type is $functionType")
        // Each case only sets the start destination; the graph takes effect when it is assigned to
        // the controller below.
        when (functionType) {
            FunctionType.VIDEO_CALL_OUTGOING -> {
                graph.setStartDestination(R.id.outgoing_call_nav_id)

                // If a call is already running, the activity finishes and onCreate stops here. No
                // graph is assigned, and the notifier and ringtone are not touched.
                if (CallState.isCalling()) {
                    Logger.error("VideoCall is running.")
                    finish()
                    return
                }
            }
            FunctionType.VIDEO_CALL_INCOMING -> {
                graph.setStartDestination(R.id.incoming_call_nav_id)

                if (CallState.isCalling()) {
                    Logger.error("VideoCall is running.")
                    finish()
                    return
                }
            }
            FunctionType.MEETING_OUTGOING -> {
                graph.setStartDestination(R.id.outgoing_meeting_nav_id)

                if (CallState.isCalling()) {
                    Logger.error("VideoCall is running.")
                    finish()
                    return
                }
            }
            FunctionType.MEETING_INCOMING -> {
                graph.setStartDestination(R.id.incoming_meeting_nav_id)

                if (CallState.isCalling()) {
                    Logger.error("VideoCall is running.")
                    finish()
                    return
                }
            }
            else -> {
                // Execution continues after this log: the graph keeps its default start
                // destination, and the notifier is still marked as calling.
                Logger.error("The action to start CallingActivity is invalid.")
            }
        }

        // Assigning the graph navigates to the chosen start destination.
        navController.graph = graph

        val notifier = CallNotifier.getInstance(applicationContext)
        // Each function type that gets past the running-call checks marks the notifier as calling,
        // including the invalid case.
        notifier.setCalling(true)
        when (functionType) {
            FunctionType.VIDEO_CALL_OUTGOING,
            FunctionType.MEETING_OUTGOING -> {
                // Outgoing calls report the call as started right away. Incoming ones only switch
                // the call mode, and isIncoming tells the ringtone which sound to play.
                notifier.updateCallMode(true, null)
                notifier.notifyCallStarted()
                isIncoming = false
            }
            FunctionType.VIDEO_CALL_INCOMING,
            FunctionType.MEETING_INCOMING -> {
                notifier.updateCallMode(true, null)
                isIncoming = true
            }
            else -> { }
        }

        // When ringtones are disabled, callRingtone stays null, and the onResume and onPause calls
        // do nothing.
        if (AppPreferences.getInstance(this@CallingActivity).ringtoneEnabled)
            callRingtone = CallRingtone(this)
    }

    override fun onDestroy() {
        // Also runs after the early finish in onCreate, so ClientUid is reset even when no call
        // screen was shown.
        ClientUid.getInstance().reset()
        // Cancel the call notification.
        val managerCompat = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels whatever notification is posted under id 1000.
        managerCompat.cancel(1000)

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        callRingtone?.stop()
    }

    override fun onResume() {
        super.onResume()
        callRingtone?.start(isIncoming)
    }

    // Hide navigation interface on the bottom side of screen.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    /**
     * Called after setContentView and again on each focus gain, because the system can bring the
     * bars back, for example after a dialog.
     */
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    }

    /**
     * Stored in a preferences file named after this class's simple name.
     */
    private fun setFirstTimeFlag(context: Context, firstTime: Boolean) {
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        preferences.edit().putBoolean("first_time", firstTime).apply()
    }

    private fun isFirstTime(context: Context): Boolean {
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        // Defaults to true, so the very first permission request goes straight to the system
        // dialog.
        return preferences.getBoolean("first_time", true)
    }

    /**
     * Returns false for an empty result array, which the system delivers when a request is
     * cancelled, and false if any entry but Bluetooth connect is denied.
     */
    private fun allPermissionsGranted(permissions: Array<String>, grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) return false
        for ((index, permission) in permissions.withIndex()) {
            if (permission == Manifest.permission.BLUETOOTH_CONNECT) {
                continue
            }
            // Relies on permissions and grantResults being index-aligned, as the system delivers
            // them.
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    /**
     * Checks camera and microphone only; Bluetooth connect is not required here.
     */
    fun hasCallPermissions(): Boolean {
        val cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val recordAudioGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        return cameraGranted && recordAudioGranted
    }

    /**
     * Replaces any earlier callback. The flow has three branches: a rationale-worthy state
     * re-requests; the first request clears the flag and requests; otherwise, for example after
     * the user picked "don't ask again", only a dialog is shown.
     */
    fun requestCallPermissions(requestCode: Int, callback: PermissionCallback) {
        permissionCallback = callback
        val showedCamera = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
        val showedMicrophone = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
        if (showedCamera || showedMicrophone) {
            // On API 31 and later, Bluetooth connect is added to the request, but
            // allPermissionsGranted ignores its result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT), requestCode)
            } else {
                ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, requestCode)
            }
        } else {
            if (isFirstTime(this)) {
                setFirstTimeFlag(this, false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT), requestCode)
                } else {
                    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, requestCode)
                }
            } else {
                // No system request is made here. The button only hands requestCode back through
                // onRationaleAccepted, leaving the next step to the caller.
                AlertDialog.Builder(this)
                        .setMessage(R.string.permission_msg_request_microphone)
                        .setPositiveButton(R.string.meetersettings_close) { dialog, which ->
                            callback.onRationaleAccepted(requestCode)
                        }
                        .create()
                        .show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for any code other than 1 never reach the stored callback.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else {
            // If requestCallPermissions was never called, the callback is null and the result is
            // dropped.
            permissionCallback?.onPermissionResult(requestCode, allPermissionsGranted(permissions, grantResults))
        }
    }

    /**
     * Implemented by the caller of requestCallPermissions to learn whether a rationale was
     * accepted or how the system request ended.
     */
    interface PermissionCallback {
        fun onRationaleAccepted(requestCode: Int)
        fun onPermissionResult(requestCode: Int, permissionsGranted: Boolean)
    }

    companion object {
        private val TAG = CallingActivity::class.java.simpleName

        /**
         * Requested below API 31, where Bluetooth connect is not part of the request.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
