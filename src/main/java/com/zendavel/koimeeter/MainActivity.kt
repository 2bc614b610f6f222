/*
 * Hosts the main screen: it wires the toolbar, side drawer, bottom navigation and nav header to
 * one NavController, and it starts outgoing video calls. A call request goes through startCall,
 * then a permission check, then makeCall. If permissions are missing, the callee is parked in
 * pendingCallee until the launcher callback resumes the call. makeCall checks the network and the
 * shared CallState, builds the CallingActivity intent, and for some device types first asks
 * MainViewModel whether the box is online. Errors from the view model become non-cancelable
 * dialogs, and two of them log the session out and restart at LoginActivity.
 */
package com.zendavel.koimeeter

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import app.call2.CallState
import app.call.CallProtocol
import common.EventObserver
import app.binding.MainActivityBinding
import app.binding.NavHeaderBinding as NavHeaderMainBinding
import logging.Logger
import model.CalleeData
import app.contacts.AppPreferences
import app.contacts.SessionManager
import app.main.MainViewModel

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

import com.zendavel.koimeeter.dialog.MessageDialog
import com.zendavel.koimeeter.login.LoginActivity
import com.zendavel.koimeeter.qrtc.BindingService
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity

class MainActivity : AppCompatActivity() {

    /**
     * Public and assigned in onCreate right after inflation; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: MainActivityBinding
    /**
     * Set in onCreate, then read by onSupportNavigateUp and onOptionsItemSelected, so those calls
     * need onCreate to have finished.
     */
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Holds the callee while the system permission dialog is open; onCallPermissionsResult reads
     * it to resume the call.
     */
    private var pendingCallee: CalleeData? = null

    /**
     * Created on first use from applicationContext, so the preferences instance does not hold this
     * activity.
     */
    private val prefMgr: AppPreferences by lazy {
        AppPreferences.getInstance(applicationContext)
    }

    private val callViewModel: MainViewModel by viewModel()


    /**
     * Registered in a property initializer because result launchers must be registered before the
     * activity reaches STARTED; launching one from a later registration throws.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            onCallPermissionsResult(grants)
        }

    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onNotificationPermissionResult(isGranted)
        }

    /**
     * Logs out, then opens LoginActivity with NEW_TASK and CLEAR_TASK so back navigation cannot
     * return to this signed-out screen.
     */
    private fun onKoiCodeSignedOutClick(dialog: DialogInterface, which: Int) {
        SessionManager
            .getInstance(application)
            .logout()

        Intent(this, LoginActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .also { startActivity(it) }

        finish()
    }

    /**
     * Same logout-and-restart path as the signed-out handler, used for the other error code.
     */
    private fun onDeviceDeletedClick(dialog: DialogInterface, which: Int) {
        SessionManager
            .getInstance(application)
            .logout()

        Intent(this, LoginActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .also { startActivity(it) }

        finish()
    }

    /**
     * Public entry point for calls; each call passes through the permission check before makeCall.
     */
    fun startCall(callee: CalleeData) {
        requestCallPermissions(callee)
    }

    private fun requestCallPermissions(callee: CalleeData) {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older versions
        // ask for camera and microphone only.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        }

        val granted = mutableListOf<String>()
        // Collects granted permissions. A denied permission for which the system would show a
        // rationale, other than Bluetooth, opens the error dialog, once for each such permission.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else if (shouldShowRequestPermissionRationale(permission) &&
                permission != Manifest.permission.BLUETOOTH_CONNECT
            ) {
                showCameraMicDeniedDialog()
            }
        }

        // On Android 12+ only camera and microphone are required, Bluetooth is optional
        val needsRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Example on Android 12+: camera and microphone granted, Bluetooth not, so granted
            // holds 2 of 3 and the call goes ahead without asking. On older versions, 1 of 2
            // granted triggers a request.
            !granted.contains(Manifest.permission.CAMERA) || !granted.contains(Manifest.permission.RECORD_AUDIO)
        } else {
            granted.size != permissions.size
        }

        if (needsRequest) {
            // Stored before launching so the asynchronous result callback knows whom to call.
            pendingCallee = callee
            permissionLauncher.launch(permissions)
        } else {
            makeCall(callee)
        }
    }

    /**
     * On denial the dialog's button leads to the system notification settings, since the runtime
     * prompt can no longer help there.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        if (!isGranted) {
            // Ask the user to enable notifications in the app's notification settings
            MessageDialog.Builder()
                .setMessage(getString(R.string.permission_msg_request_notification))
                .setPositiveButton(getString(R.string.meetersettings_close)) { _, _ ->
                    openNotificationSettings()
                }
                .show(supportFragmentManager)
        }
    }

    /**
     * Draws content behind the status and navigation bars, then clears the translucent flags with
     * and-inv. The color set on statusBarColor only shows while the translucent status flag is
     * off.
     */
    private fun setupTransparentStatusBar(window: Window, statusBarColor: Int) {
        val flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.attributes.flags = window.attributes.flags and flags.inv()
        window.statusBarColor = statusBarColor
    }

    private fun tintNavigationIcon() {
        // BlendModeColorFilter exists from API 29; older versions use the PorterDuff overload to
        // paint the icon white. A null icon is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 (API 29) or above
            val navigationIcon: Drawable? = binding.toolbar.navigationIcon
            navigationIcon?.colorFilter =
                BlendModeColorFilter(
                    ContextCompat.getColor(this, android.R.color.white),
                    BlendMode.SRC_ATOP
                )
        } else {
            val navigationIcon: Drawable? = binding.toolbar.navigationIcon
            navigationIcon?.setColorFilter(
                ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun applyWindowInsets() {
        // Reads the system's own dimension by name. getIdentifier returns 0 when it is absent,
        // takeIf drops that, and the height falls back to 0. For example, a status bar of 72 px
        // gives the drawer a top margin of 72.
        val statusBarHeight = resources
            .getIdentifier("status_bar_height", "dimen", "android")
            .takeIf { it > 0 }
            ?.let(resources::getDimensionPixelSize) ?: 0

        val navigationBarHeight = resources
            .getIdentifier("navigation_bar_height", "dimen", "android")
            .takeIf { it > 0 }
            ?.let(resources::getDimensionPixelSize) ?: 0

        // In landscape mode no bottom margin is kept for the navigation bar
        if (resources.configuration.orientation == ORIENTATION_PORTRAIT){
            (binding.navView.layoutParams as DrawerLayout.LayoutParams).apply {
                // Sets a top margin for the status bar and, in portrait only, a bottom margin for
                // the navigation bar.
                setMargins(0, statusBarHeight, 0, navigationBarHeight)
                // Assigned back to the view so the changed margins trigger a new layout.
                binding.navView.layoutParams = this
            }
        } else {
            (binding.navView.layoutParams as DrawerLayout.LayoutParams).apply {
                setMargins(0, statusBarHeight, 0, 0)
                binding.navView.layoutParams = this
            }
        }

        // Binds the first drawer header view so its data-binding fields and logout button can be
        // reached.
        val navHeader = binding.navView
            .getHeaderView(0)
            .let(NavHeaderMainBinding::bind)

        navHeader.setPrefMgr(prefMgr)

        navHeader.btnLogout.setOnClickListener {
            showLogoutDialog()
        }

        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                // Re-runs the header bindings each time the drawer opens, so the header shows the
                // current preference values and not those captured at startup.
                navHeader.invalidateAll()
            }
            override fun onDrawerClosed(drawerView: View) {}
            override fun onDrawerStateChanged(newState: Int) {}
        })
    }

    private fun showErrorDialog(message: String) {
        MessageDialog.Builder()
            .setMessage(message)
            .setPositiveButton(getString(R.string.meetersettings_close))
            .show(supportFragmentManager)
    }

    /**
     * Logs a warning, then shows the shared error dialog with the microphone permission message.
     */
    private fun showCameraMicDeniedDialog() {
        Logger.w("Camera or Microphone Permission Permanently Denied.")
        showErrorDialog(getString(R.string.permission_msg_request_microphone))
    }

    private fun makeCall(callee: CalleeData) {
        val caller = prefMgr.deviceId
        val callId = callee.deviceId

        Logger.i("makeCall, $caller => $callId")

        // Stops before any call state is checked when no network is reported, showing a
        // non-cancelable notice.
        if(!isNetworkAvailable(this))
        {
            MessageDialog.Builder()
                .setCancelable(false)
                .setTitle(getString(R.string.dialog_msg_notice_title))
                .setMessage(getString(R.string.dialog_msg_no_network))
                .setPositiveButton(getString(R.string.meetersettings_close))
                .show(supportFragmentManager)

            return
        }

        var isQnoteOrNas = false

        // Ignores the request while CallState reports a call in progress, which keeps a second
        // CallingActivity from starting.
        if (CallState.isCalling()) {
            Logger.w("VideoCall is calling, ignore this make call.")
            return
        }

        // Create an Intent to start CallingActivity
        val intent = Intent(this, CallingActivity::class.java).apply {
            // Pins the intent to this app's package.
            setPackage(packageName)
        }

        // Add any necessary data to the Intent
        with(intent) {
            // Substring test against the literal list: a deviceType of "NAS" or "QNE" matches and
            // picks the meeting flow. An empty type is excluded first, because an empty string is
            // contained in any string.
            if (callee.deviceType.isNotEmpty() && "NAS,QNE".contains(callee.deviceType)) { // NAS or QNE device
                putExtra("function_type", CallProtocol.FunctionType.MEETING_OUTGOING)
                isQnoteOrNas = true
            }
            else {
                putExtra("function_type", CallProtocol.FunctionType.VIDEO_CALL_OUTGOING)
                isQnoteOrNas = false
            }

            // Prefers the saved contact name and falls back to the display name when the contact
            // name is empty.
            val partnerName = callee.contactName.ifEmpty { callee.displayName }

            putExtra("extra_host", caller)
            putExtra("extra_partner", callId)
            putExtra("extra_partner_name", partnerName)
            putExtra("extra_partner_code", callee.koiCode)
            putExtra("extra_partner_avatar_url", callee.avatarUrl)

            putExtra("call_type", CallProtocol.AnswerType.VIDEO)
            putExtra("callee_type", callee.deviceType)
        }

        // Meeting-type callees are checked for online status first. The activity starts only when
        // the observed event reports online; otherwise an error dialog names the callee.
        if (isQnoteOrNas) {
            callViewModel.checkKoiBoxOnline(callee.deviceId).observe(this, EventObserver { isOnline ->
                if (isOnline) {
                    startActivity(intent)
                } else {
                    val errorMessage = getString(R.string.dialog_msg_calling_offline, callee.displayName)
                    showErrorDialog(errorMessage)
                }
            })
        } else {
            startActivity(intent)
        }
    }

    private fun onCallPermissionsResult(results: Map<String, Boolean>) {
        // All permissions not in the critical pair count as granted. For example, {CAMERA=true,
        // RECORD_AUDIO=true, BLUETOOTH_CONNECT=false} yields true. An empty map also yields true,
        // so the call proceeds with pendingCallee.
        val criticalGranted = results.all { (permission, granted) ->
            when (permission) {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO -> granted
                Manifest.permission.BLUETOOTH_CONNECT -> true // Do not block
                else -> true
            }
        }

        if (criticalGranted) {
            // Does nothing when no callee was parked.
            pendingCallee?.let { makeCall(it) }
        } else {
            showCameraMicDeniedDialog()
        }
    }

    private fun requestNotificationPermission() {
        // Skips the prompt when notifications are already enabled. Otherwise it asks for
        // POST_NOTIFICATIONS, and the result goes to onNotificationPermissionResult.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return
        }
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun openNotificationSettings() {
        // Opens this app's notification settings with NEW_TASK. The channel extra names the
        // channel to point at.
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            .putExtra(Settings.EXTRA_CHANNEL_ID, "koimeeter_channel_id")
            .also { startActivity(it) }
    }

    /**
     * Returns false when the connectivity service cannot be cast to ConnectivityManager.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 or higher
            // From Android 10 only the active network is checked, and it must report the INTERNET
            // capability. A null active network or capabilities object means no network.
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            // Older versions scan every network and return true at the first connected one. A
            // network with null info ends the scan with false.
            for (network in connectivityManager.allNetworks) {
                val info = connectivityManager.getNetworkInfo(network) ?: return false
                if (info.isConnected) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Only the positive button logs out and restarts at LoginActivity with a cleared task; the
     * negative button just closes the dialog.
     */
    private fun showLogoutDialog() {
        MessageDialog.Builder()
            .setTitle(getString(R.string.logout_alert_message))
            .setMessage(getString(R.string.logout_alert_describe))
            .setNegativeButton(getString(R.string.setup_cancel))
            .setPositiveButton(getString(R.string.logout_alert_confirm)) { _, _ ->
                SessionManager.getInstance(application).logout()
                Intent(this, LoginActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .also { startActivity(it) }
                finish()
            }.show(supportFragmentManager, "LogoutDialog")
    }

    /**
     * Order matters here. Orientation and window flags are set first, the binding is inflated
     * before anything touches its views, and the nav controller is looked up only after
     * setContentView has put the nav host in the hierarchy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The orientation is not requested on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Tablets follow the sensor in every orientation; other devices are held to portrait.
            when (prefMgr.isTablet) {
                true -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                false -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        // Opens, or reuses if it exists, the Koin scope keyed by the user's code under the
        // USER_SCOPE qualifier.
        getKoin().getOrCreateScope(prefMgr.koiCode, named("USER_SCOPE"))

        val window = window
        setupTransparentStatusBar(window, Color.TRANSPARENT)

        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // Needs binding, since it reads the nav view and header and adds the drawer listener.
        applyWindowInsets()

        requestNotificationPermission()

        // Sends a check-in at startup, before the contact list is refreshed.
        BindingService.sendCheckIn(applicationContext)

        callViewModel.refreshContacts()

        // Find the nav controller associated with the nav host view
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        // Set up bottom navigation with the nav controller
        binding.content.bottomNavigation.setupWithNavController(navController)

        // Top level destinations that shows up the hamburger icon
        val topLevelRoutes = setOf(
            R.id.historyFragment,
            R.id.contactsFragment,
            R.id.dialpadFragment
        )

        // The three routes show the drawer icon instead of an up arrow. FalseSupplier reports the
        // up event as unhandled when navigateUp cannot go back.
        appBarConfiguration = AppBarConfiguration
            .Builder(topLevelRoutes)
            .setOpenableLayout(binding.drawerLayout)
            .setFallbackOnNavigateUpListener(FalseSupplier)
            .build()

        // Set up action bar with the nav controller and the app bar configuration
        setupActionBarWithNavController(
            navController,
            appBarConfiguration
        )

        // Set up navigation drawer view with the nav controller
        val drawerView = binding.navView
        // Links the drawer menu items to navigation so a selected item opens the matching
        // destination.
        drawerView.setupWithNavController(navController)

        // Runs on every destination change: it re-tints the toolbar icon and shows the bottom
        // navigation only on the three top-level screens.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            tintNavigationIcon()

            val topLevelRoutes = setOf(
                R.id.contactsFragment,
                R.id.dialpadFragment,
                R.id.historyFragment
            )

            when (destination.id in topLevelRoutes) {
                true -> {
                    // Sets the menu drawable explicitly on top-level screens and makes the bottom
                    // navigation visible.
                    binding.toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu)
                    binding.content.bottomNavigation.visibility = View.VISIBLE
                }

                else -> {
                    // Hides the bottom navigation on any screen outside the three top-level
                    // routes.
                    binding.content.bottomNavigation.visibility = View.GONE
                }
            }
        }

        // Each handled error code opens a non-cancelable dialog; any other code is ignored.
        callViewModel.error.observe(this) { error ->
            when (error.code) {
                // The close button logs out and returns to login.
                1020003 -> {
                    MessageDialog.Builder()
                        .setCancelable(false)
                        .setTitle(getString(R.string.dialog_msg_notice_title))
                        .setMessage(getString(R.string.dialog_msg_koicode_signed_in_other_device))
                        .setPositiveButton(getString(R.string.meetersettings_close)) { dialog, which ->
                            onKoiCodeSignedOutClick(dialog, which)
                        }.show(supportFragmentManager)
                }

                // The message includes the stored code. Closing it logs out like the previous
                // case.
                1020001 -> {
                    MessageDialog.Builder()
                        .setCancelable(false)
                        .setTitle(getString(R.string.dialog_msg_notice_title))
                        .setMessage(getString(R.string.device_deleted_msg, prefMgr.koiCode))
                        .setPositiveButton(getString(R.string.meetersettings_close)) { dialog, which ->
                            onDeviceDeletedClick(dialog, which)
                        }.show(supportFragmentManager)
                }

                // Shows only a notice and does not log out.
                9999 -> {
                    MessageDialog.Builder()
                        .setCancelable(false)
                        .setTitle(getString(R.string.dialog_msg_notice_title))
                        .setMessage(getString(R.string.dialog_msg_no_network))
                        .setPositiveButton(getString(R.string.meetersettings_close))
                        .show(supportFragmentManager)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Uses the drawer-aware configuration, so on a top-level screen up opens the drawer.
        return navController.navigateUp(appBarConfiguration)
    }

    /**
     * Finishes every tracked VideoCallActivity before the base teardown runs.
     */
    override fun onDestroy() {
        // Close any open video call activity
        (application as? MainApplication)?.getActivities()?.forEach { activity ->
            Logger.i("Activity = " + activity.componentName)
            // Any other tracked activity is only logged.
            if (activity is VideoCallActivity) {
                activity.finish()
            }
        }

        super.onDestroy()
    }

    /**
     * Menu items whose ids match a destination navigate there; other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.onNavDestinationSelected(navController)) {
        true -> true
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Brings the call screen forward if a call is active. Otherwise it checks in with the cloud
     * each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()

        if (CallState.isCalling()) {
            val intent = Intent(this, VideoCallActivity::class.java)
            startActivity(intent)
        } else {
            callViewModel.checkInToCloud()
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view nothing
     * happens.
     */
    fun hideKeyboard() {
        currentFocus?.let { view ->
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
