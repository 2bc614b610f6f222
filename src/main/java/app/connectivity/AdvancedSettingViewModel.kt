package app.connectivity

import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.contacts.AppPreferences
import com.zendavel.koimeeter.R

/**
 * The two switches of the advanced settings: crash reports and the ringtone. A change is stored at
 * once; crash reporting follows the stored value from the next start of the app.
 */
class AdvancedSettingViewModel(private val preferences: AppPreferences) : ViewModel() {

    val crashlyticsLive = MutableLiveData(preferences.crashlyticsEnabled)
    val ringtoneLive = MutableLiveData(preferences.ringtoneEnabled)

    /** Both switches report here; the switch's id tells which setting it is. */
    fun onSwitchChanged(view: CompoundButton, checked: Boolean) {
        when (view.id) {
            R.id.crashlytics_switch -> {
                preferences.crashlyticsEnabled = checked
                crashlyticsLive.value = checked
            }
            R.id.ringtone_switch -> {
                preferences.ringtoneEnabled = checked
                ringtoneLive.value = checked
            }
        }
    }

    /** A tap on the ringtone row turns the ringtone on or off. */
    fun onRingtoneClick(view: View) {
        preferences.ringtoneEnabled = !preferences.ringtoneEnabled
        ringtoneLive.value = preferences.ringtoneEnabled
    }
}
