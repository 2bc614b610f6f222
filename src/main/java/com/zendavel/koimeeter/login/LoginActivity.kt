/*
 * Starts the login flow. On create it records whether the device is a tablet, fixes the
 * orientation, opens a Koin scope, makes the status bar transparent and inflates the toolbar
 * layout. It then asks the view model to update its empty state and observes it. A true value goes
 * straight to the login screen, and false starts observing the fetched account list. That result
 * picks the start screen, and each navigation call reloads the login graph and rebinds the toolbar
 * to it.
 */
package com.zendavel.koimeeter.login

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import app.binding.ActivityToolbarBinding
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.contacts.AppPreferences
import app.contacts.DeviceTypeDetector
import app.data.Resource
import login.LoginViewModel

class LoginActivity : AppCompatActivity() {
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController
    lateinit var binding: ActivityToolbarBinding
    private val appSettings: AppPreferences by lazy {
        AppPreferences.getInstance(applicationContext)
    }

    private val loginViewModel: LoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appSettings.isTablet = DeviceTypeDetector(applicationContext).isTablet()
        // Orientation is left unset on Android O; elsewhere tablets rotate freely and other
        // devices stay in portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = if (appSettings.isTablet) {
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // Reuses the scope under this id if one already exists, otherwise creates it with the
        // USER_SCOPE qualifier.
        getKoin().getOrCreateScope("", named("USER_SCOPE"))
        setTransparentStatusBar(window, Color.TRANSPARENT)
        binding = ActivityToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Every value emitted later reroutes again through handleGoToLogin, not just the first
        // one.
        loginViewModel.updateEmptyState()
        loginViewModel.emptyState.observe(this) { goToLogin ->
            handleGoToLogin(goToLogin)
        }
    }

    private fun handleAccountsResult(resource: Resource<ArrayList<Contacts>>) {
        // Non-empty success opens the list with the accounts and returns early, empty success
        // opens code creation, error opens login, and any other status leaves the screen unchanged
        // until a later emission.
        val destination: Int = when (resource.status) {
            Resource.Status.SUCCESS -> {
                // Throws if a SUCCESS resource carries null data.
                val size = resource.data?.size!!
                if (size > 0) {
                    setupNavigation(
                        R.id.listKoiCodeFragment,
                        resource.data
                    )
                    return // Exit after setting up successful navigation
                }

                R.id.createKoiCodeFragment
            }
            Resource.Status.ERROR -> R.id.loginFragment
            else -> return // Exit for unhandled states
        }

        setupNavigation(destination)
    }

    private fun handleGoToLogin(goToLogin: Boolean) {
        if (goToLogin) setupNavigation(R.id.loginFragment) else observeLoginResult()
    }

    /**
     * Clearing the translucent flags lets the window draw the given status bar color instead of a
     * system tint.
     */
    private fun setTransparentStatusBar(window: Window, statusBarColor: Int) {
        // Lay the content out behind the status and navigation bars
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Clear the translucent status and navigation bar flags
        window.attributes.flags = window.attributes.flags and
                (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION).inv()

        // Set the status bar color
        window.statusBarColor = statusBarColor
    }

    private fun setupNavigation(resId: Int, accountList: ArrayList<Contacts>? = null) {
        // Setting the graph on each call resets the back stack to the graph's start destination
        // before navigating to resId.
        navController = findNavController(R.id.nav_login_host_fragment)
        val navGraph = navController.navInflater.inflate(R.navigation.nav_graph_login)
        navController.graph = navGraph
        // Accounts are passed newest first by updatedAt, so values 5, 9 and 2 arrive as 9, 5 and
        // 2; with a null list no arguments are passed.
        navController.navigate(resId, accountList?.let {
            // Create a Bundle only if accountList is not null
            Bundle().apply {
                putParcelableArray(
                    "accountList",
                    it.sortedByDescending { it.updatedAt }.toTypedArray()
                )
            }
        })
        // Only the graph's start destination counts as top level, there is no drawer, and the
        // fallback reports up navigation as unhandled.
        appBarConfiguration =
            AppBarConfiguration.Builder(navController.graph).setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()
        binding.toolbar.setupWithNavController(navController, appBarConfiguration)
    }


    /**
     * The observer is tied to this activity's lifecycle, so results stop arriving once it is
     * destroyed.
     */
    fun observeLoginResult() {
        loginViewModel.fetchAccount().observe(this) {
            handleAccountsResult(it)
        }
    }

}
