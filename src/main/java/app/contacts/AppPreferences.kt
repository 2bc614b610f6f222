/*
 * Stores the app's settings and session values in one private SharedPreferences file, reached
 * through a single AppPreferences instance built from the application context. Each public
 * property is delegated to a StringPreference or BooleanPreference, which reads and writes the
 * file under the property's own name as key, so callers simply get and set ordinary properties.
 * Writes are applied in the background, while clearPreferences empties the whole file
 * synchronously.
 */
package app.contacts

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * App preferences
 */
class AppPreferences private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(
        "qnap.koimeeter.prefs",
        Context.MODE_PRIVATE,
    )

    companion object {
        // Builds the instance on the first call only; later calls return that same instance,
        // whatever context is passed.
        fun getInstance(context: Context): AppPreferences {
            if (instance == null) {
                synchronized(AppPreferences::javaClass) {
                    instance = AppPreferences(context.applicationContext)
                }
            }

            return instance!!
        }

        private var instance: AppPreferences? = null
    }

    private object PreferenceDelegateFactory {

        fun stringDelegate(defaultValue: String = ""): ReadWriteProperty<AppPreferences, String> =
            StringPreference(defaultValue)

        fun booleanDelegate(defaultValue: Boolean): ReadWriteProperty<AppPreferences, Boolean> =
            BooleanPreference(defaultValue)

        private class StringPreference(private val defaultValue: String) :
            ReadWriteProperty<AppPreferences, String> {
            // The key is the Kotlin property name, so renaming a property reads a different key
            // and leaves the old value behind; a key that is absent yields the delegate's default.
            override fun getValue(thisRef: AppPreferences, property: KProperty<*>): String =
                thisRef.preferences.getString(property.name, this.defaultValue)!!

            // apply() queues the disk write and returns at once, and a read that follows sees the
            // new value in memory.
            override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: String) =
                thisRef.preferences.edit().putString(property.name, value).apply()
        }

        private class BooleanPreference(private val defaultValue: Boolean) :
            ReadWriteProperty<AppPreferences, Boolean> {
            override fun getValue(thisRef: AppPreferences, property: KProperty<*>): Boolean =
                thisRef.preferences.getBoolean(property.name, this.defaultValue)

            override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: Boolean) =
                thisRef.preferences.edit().putBoolean(property.name, value).apply()
        }
    }

    /**
     * Uses commit() rather than apply(), so the file is emptied before this returns and the result
     * tells whether the write succeeded; afterwards every property reads its default.
     */
    fun clearPreferences(): Boolean {
        return preferences.edit().clear().commit()
    }

    var displayName by PreferenceDelegateFactory.stringDelegate()
    var deviceId by PreferenceDelegateFactory.stringDelegate()
    var koiCode: String by PreferenceDelegateFactory.stringDelegate()
    var deviceToken: String by PreferenceDelegateFactory.stringDelegate()
    var accessToken: String by PreferenceDelegateFactory.stringDelegate()
    var refreshToken: String by PreferenceDelegateFactory.stringDelegate()
    var opaqueId: String by PreferenceDelegateFactory.stringDelegate()
    var avatarGlobalUrl: String by PreferenceDelegateFactory.stringDelegate()
    var avatarCnUrl: String by PreferenceDelegateFactory.stringDelegate()
    var crashlyticsEnabled: Boolean by PreferenceDelegateFactory.booleanDelegate(true)
    var ringtoneEnabled: Boolean by PreferenceDelegateFactory.booleanDelegate(true)
    var preSelectedCountry: String by PreferenceDelegateFactory.stringDelegate("N/A")
    var preSelectedTimeZone: String by PreferenceDelegateFactory.stringDelegate("N/A")
    var devMode: Boolean by PreferenceDelegateFactory.booleanDelegate(false)
    var isTablet: Boolean by PreferenceDelegateFactory.booleanDelegate(false)
}
