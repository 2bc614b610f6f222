/*
 * Sets up app-wide services at process start: Firebase crash and analytics collection, a Timber
 * logging tree, a Koin container, and activity tracking. The Koin module has one AppPreferences
 * singleton, a named per-user scope whose scoped Repository is built on a database opened for the
 * stored koiCode, and view models. Most view models take that Repository from the scope whose id
 * is the current koiCode, so the scope must exist before they are requested. Lifecycle callbacks
 * keep a list of live activities and a reference to the resumed one.
 */
package com.zendavel.koimeeter

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zendavel.koimeeter.data.source.local.KoiMeeterDatabase
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.remote.ApiService
import com.zendavel.koimeeter.data.source.remote.AuthApiService
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.data.Repository
import app.local.dao.LocalDataSource
import app.feedback.FeedbackRemoteDataSource
import app.feedback.RemoteDataSource
import app.contacts.AppPreferences
import app.contacts.DevLogTree
import app.contacts.DeviceTypeDetector
import app.main.MainViewModel
import login.CreateKoiCodeViewModel
import login.ListKoiCodeViewModel
import login.LoginViewModel
import app.main2.ContactsEditViewModel
import app.main2.ContactsViewModel
import app.main2.CustomizeNameViewModel
import app.main2.DialpadViewModel
import app.main2.HistoryEditViewModel
import app.main2.HistoryViewModel
import qrscanner.EnterKoiCodeViewModel
import qrscanner.QrcodeScannerViewModel
import ui.dialog.UserInfoViewModel
import app.connectivity.AccountSettingViewModel
import app.connectivity.AdvancedSettingViewModel
import app.connectivity.ConnectivityTestViewModel
import app.connectivity.FeedbackViewModel
import incomingmodel.IncomingCallViewModel
import app.outgoingcall.OutgoingCallViewModel
import app.videocall.incoming.IncomingMeetingViewModel
import telravik.TelraVikViewModel
import app.call.VideoCallViewModel
import videocall.sfu.SFUVideoCallViewModel

class MainApplication : Application() {
    /**
     * Set on resume and cleared on pause, so it is null between one activity pausing and the next
     * resuming.
     */
    private var currentActivity: Activity? = null
    /**
     * Holds every activity from creation to destruction, so each activity stays referenced for its
     * whole life.
     */
    private var activityList = mutableListOf<Activity>()

    /**
     * Returns the same mutable list, not a copy, so callers see later adds and removes through the
     * read-only type.
     */
    fun getActivities(): List<Activity> = activityList

    private val koin = module {
        single { AppPreferences.getInstance(androidContext()) }
        // Per-user data layer; its scope instances are looked up by the user's KoiCode
        scope(named("USER_SCOPE")) {
            // Koin runs this factory once per scope instance and caches the result in that scope.
            // The clearing and database reset come before the getOrCreate calls below, so those
            // calls run after the stored instances are cleared.
            scoped { _ ->
                // Clear all stored instances for USER scope to ensure fresh creation
                LocalDataSource.clearInstance()
                KoiMeeterDatabase.resetDatabase(androidContext()) 
                Repository.clearInstance()
                
                // The koiCode is read when the scope is first resolved. The view models below look
                // the scope up with the same preference value, so the database is opened for the
                // user whose id names the scope.
                val koiCode = AppPreferences.getInstance(androidContext()).koiCode
                val database = KoiMeeterDatabase.getDatabase(androidContext(), koiCode)
                // Each scope gets its own RemoteDataSource with newly created API services;
                // AppPreferences is the same process-wide instance.
                val remoteDataSource = RemoteDataSource(apiService = ApiService.create(),
                                                        authApiService = AuthApiService.create(),
                                                        appPreferences = AppPreferences.getInstance(androidContext()))
                val localDataSource = LocalDataSource.getOrCreate(historyDao = database.historyDao,
                                                            contactsDao = database.contactsDao)
                Repository.getOrCreate(
                    remote = remoteDataSource,
                    local = localDataSource
                )
            }
        }
        single { FeedbackRemoteDataSource() }

        // Koin's getScope looks up an existing scope by id and fails if none was created with the
        // current koiCode. The koiCode is re-read each time a view model is built, so a changed
        // code selects a different scope.
        viewModel { LoginViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { MainViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { ListKoiCodeViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { CreateKoiCodeViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { HistoryViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { HistoryEditViewModel(getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { ContactsViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { ContactsEditViewModel(getScope(AppPreferences.getInstance(androidContext()).koiCode).get())  }
        viewModel { DialpadViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { QrcodeScannerViewModel(getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { EnterKoiCodeViewModel(get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { UserInfoViewModel(getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { AccountSettingViewModel(this@MainApplication, get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        // Needs nothing from the user scope, so it can be created before any scope exists.
        viewModel { AdvancedSettingViewModel(get()) }
        // Takes the application, two container dependencies resolved by type, and the scoped
        // Repository.
        viewModel { FeedbackViewModel(this@MainApplication, get(), getScope(AppPreferences.getInstance(androidContext()).koiCode).get(), get()) }
        viewModel { invite.InviteViewModel(getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { IncomingCallViewModel(this@MainApplication,
                                          getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { OutgoingCallViewModel(this@MainApplication,
                                          getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { IncomingMeetingViewModel(this@MainApplication,
                                             getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { TelraVikViewModel(this@MainApplication,
                                             getScope(AppPreferences.getInstance(androidContext()).koiCode).get())  }
        // The video call view models resolve only container dependencies and never touch the user
        // scope.
        viewModel { VideoCallViewModel(this@MainApplication,
                                       get()) }
        viewModel { SFUVideoCallViewModel(this@MainApplication,
                                       get())
        }
        // The Contacts value comes from the parameters supplied when the view model is requested.
        // For example, requesting it with parametersOf(contact) gives a view model bound to that
        // contact and the current user's Repository.
        viewModel { (contact: Contacts) -> CustomizeNameViewModel(contacts= contact,
                                                                 repo = getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
        viewModel { ConnectivityTestViewModel(this@MainApplication,
                                              get(),
                                              getScope(AppPreferences.getInstance(androidContext()).koiCode).get()) }
    }

    fun getForegroundActivity(): Activity? {
        // Logs the value being returned, which shows when callers hit the null gap between
        // activities.
        timber.log.Timber.d("getForegroundActivity $currentActivity")
        return currentActivity
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Added on creation even if the activity is later recreated; the new instance is a
                // separate entry.
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Removes by equality, so a recreated activity's old instance is dropped on its
                // own destroy.
                activityList.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                timber.log.Timber.d("onActivityPaused: $activity")
                // Not set back to an earlier resumed activity; the field stays null until some
                // activity resumes.
                currentActivity = null
            }

            override fun onActivityResumed(activity: Activity) {
                timber.log.Timber.d("onActivityResumed: $activity")
                currentActivity = activity
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}
        })
    }

    override fun onCreate() {
        super.onCreate()
        // The tablet flag is written to preferences before Koin starts, so any code resolved from
        // the container later reads the stored value.
        AppPreferences.getInstance(applicationContext).isTablet = DeviceTypeDetector(applicationContext).isTablet()
        // Crash collection follows the stored user preference, while analytics on the next line is
        // always turned on.
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(AppPreferences.getInstance(applicationContext).crashlyticsEnabled)
        timber.log.Timber.plant(DevLogTree(this))

        Firebase.analytics.setAnalyticsCollectionEnabled(true)
        // Koin logs only at error level; the container must be started before any Koin lookup in
        // this process.
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@MainApplication)
            modules(this@MainApplication.koin)
        }
        // Registered last; activities created after this point are tracked.
        registerLifecycleCallbacks()
    }
}
