/*
 * A settings screen for video call room preferences. The activity shows SettingsFragment as its
 * whole content and closes when the up button is pressed. The fragment points its preference
 * manager at a named, app-private file and loads the preference XML. For each list preference it
 * shows the stored value, or the list's default, as the summary and keeps that summary updated on
 * change. Two lists, max video bitrate and start audio bitrate, each control a paired free-text
 * value field. The field is enabled only while its list is off the default, and its summary shows
 * the number followed by kbps.
 */
package com.zendavel.koimeeter.videocall.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.zendavel.koimeeter.R;

public class SettingActivity extends AppCompatActivity {

  public static class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Assigned in onCreatePreferences before any setup helper runs; every helper reads stored
     * values through it.
     */
    private SharedPreferences preferences;

    // Enable the element only if the spinner isn't set to its default value
    private void updateEditTextState(String key, String keyDefaultSpinner, String keyDefault) {
      EditTextPreference element = (EditTextPreference)findPreference(key);
      String currentSpinnerValue = preferences.getString(keyDefaultSpinner, keyDefault);
      // Example: if the stored list value equals keyDefault, the text field is greyed out. Any
      // other stored value, or keyDefault when nothing is stored, decides the state the same way.
      if (currentSpinnerValue.equals(keyDefault))
        element.setEnabled(false);
      else
        element.setEnabled(true);
    }

    private void setupAudioBitrateList() {
      String type = getString(R.string.pref_start_audio_bitrate_key);
      String typeDefault = getString(R.string.pref_start_audio_bitrate_default);
      // The stored value, or typeDefault when none is saved, is pushed into the widget so its
      // selection and summary match what is stored.
      ListPreference element = (ListPreference)findPreference(type);
      String value = preferences.getString(type, typeDefault);
      element.setValue(value);
      element.setSummary(value);

      // typeDefault is captured here, so the change handler compares new selections against the
      // same default used above.
      element.setOnPreferenceChangeListener((preference, newValue) -> onAudioBitrateChanged(typeDefault, preference, newValue));
    }

    /**
     * Shared setup for list preferences with no dependent field. element must be non-null, so key
     * must exist in the loaded XML.
     */
    private void setupListPreference(String key, String keyDefault, ListPreference element) {
      String value = preferences.getString(key, keyDefault);
      element.setValue(value);
      element.setSummary(value);
      element.setOnPreferenceChangeListener((preference, newValue) -> onListPreferenceChanged(preference,newValue));
    }


    private void setupMaxVideoBitrateList() {
      String type = getString(R.string.pref_max_video_bitrate_key);
      String typeDefault = getString(R.string.pref_max_video_bitrate_default);
      ListPreference element = (ListPreference)findPreference(type);
      String value = preferences.getString(type, typeDefault);
      element.setValue(value);
      element.setSummary(value);

      element.setOnPreferenceChangeListener((preference, newValue) -> onMaxVideoBitrateChanged(typeDefault, preference, newValue));
    }

    private void setupAudioBitrateValue() {
      String key = getString(R.string.pref_start_audio_bitrate_value_key);
      EditTextPreference element = (EditTextPreference)findPreference(key);
      // With nothing stored, the summary is the bare " kbps" with no number in front.
      String currentText = preferences.getString(key,"");
      element.setSummary(currentText + " kbps");

      element.setOnPreferenceChangeListener((preference, newValue) -> onAudioBitrateValueChanged(preference, newValue));
    }

    private void setupMaxVideoBitrateValue() {
      String key = getString(R.string.pref_max_video_bitrate_value_key);
      EditTextPreference element = (EditTextPreference)findPreference(key);
      String currentText = preferences.getString(key,"");
      element.setSummary(currentText + " kbps");
      element.setOnPreferenceChangeListener((preference, newValue) -> onMaxVideoBitrateValueChanged(preference, newValue));
    }

    /**
     * Returning true lets the new value be saved. The summary and the paired value field's enabled
     * state follow the selection at once, using the same rule as updateEditTextState: disabled at
     * the default, enabled otherwise.
     */
    private boolean onAudioBitrateChanged(String defaultValue, Preference preference, Object newValue) {
      String text = newValue.toString();
      preference.setSummary(text);

      EditTextPreference valuePreference = (EditTextPreference)findPreference(getString(R.string.pref_start_audio_bitrate_value_key));

      if(text.equals(defaultValue))
        valuePreference.setEnabled(false);
      else
        valuePreference.setEnabled(true);
      return true;
    }

    /**
     * Shows the raw stored value as the summary rather than an entry label, and returns true to
     * accept any selection.
     */
    private static boolean onListPreferenceChanged(Preference preference, Object newValue) {
      preference.setSummary(newValue.toString());
      return true;
    }

    /**
     * The video counterpart of onAudioBitrateChanged, acting on the max video bitrate value field.
     */
    private boolean onMaxVideoBitrateChanged(String defaultValue, Preference preference, Object newValue) {
      String text = newValue.toString();
      preference.setSummary(text);

      EditTextPreference valuePreference = (EditTextPreference)findPreference(getString(R.string.pref_max_video_bitrate_value_key));

      if(text.equals(defaultValue))
        valuePreference.setEnabled(false);
      else
        valuePreference.setEnabled(true);
      return true;
    }

    private static boolean onAudioBitrateValueChanged(Preference preference, Object newValue) {
      // Example: newValue "500" gives "500 kbps"; only the summary text carries the suffix.
      String textValue = newValue.toString() + " kbps";
      preference.setSummary(textValue);


      return true;
    }
    /**
     * The stored value stays the bare text; only the summary gains the kbps suffix.
     */
    private static boolean onMaxVideoBitrateValueChanged(Preference preference, Object newValue) {
      String textValue = newValue.toString() + " kbps";
      preference.setSummary(textValue);

      return true;
    }


    static SettingsFragment newInstance() {
      return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      PreferenceManager manager = getPreferenceManager();
      // Every preference on this screen reads and writes this named, app-private file rather than
      // the default shared preferences.
      manager.setSharedPreferencesName("com.zendavel.videocall.room.prefs");
      manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

      // The name and mode are set before the preferences are read and the XML is added, and all
      // later reads use this preferences object.
      preferences = manager.getSharedPreferences();
      addPreferencesFromResource(R.xml.settings);

      String key = getString(R.string.pref_resolution_key);
      String defaultValue = getString(R.string.pref_resolution_default);

      ListPreference element = (ListPreference)findPreference(key);
      setupListPreference(key,defaultValue,element);

      key = getString(R.string.pref_fps_key);
      defaultValue = getString(R.string.pref_fps_default);
      element = (ListPreference)findPreference(key);
      setupListPreference(key,defaultValue,element);


      // Each bitrate pair is set up in this order: first the list, then the value field's enabled
      // state derived from the stored list value, then the value field's summary and listener.
      setupMaxVideoBitrateList();
      key = getString(R.string.pref_max_video_bitrate_key);
      defaultValue = getString(R.string.pref_max_video_bitrate_default);
      String key2 = getString(R.string.pref_max_video_bitrate_value_key);
      updateEditTextState(key2, key, defaultValue);
      setupMaxVideoBitrateValue();


      key = getString(R.string.pref_video_codec_key);
      defaultValue = getString(R.string.pref_video_codec_default);
      element = (ListPreference)findPreference(key);
      setupListPreference(key,defaultValue,element);

      key = getString(R.string.pref_degradation_preference_key);
      defaultValue = getString(R.string.pref_degradation_preference_default);
      element = (ListPreference)findPreference(key);
      setupListPreference(key,defaultValue,element);


      setupAudioBitrateList();
      key = getString(R.string.pref_start_audio_bitrate_key);
      defaultValue = getString(R.string.pref_start_audio_bitrate_default);
      key2 = getString(R.string.pref_start_audio_bitrate_value_key);
      updateEditTextState(key2, key, defaultValue);
      setupAudioBitrateValue();

      key = getString(R.string.pref_audio_codec_key);
      defaultValue = getString(R.string.pref_audio_codec_default);
      element = (ListPreference)findPreference(key);
      setupListPreference(key,defaultValue,element);

      // This entry only displays a fixed text summary set here, and it has no change listener.
      Preference infoPref = findPreference("room_sdk_version_key");
      String info = "1.0.33341";
      infoPref.setSummary(info);

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Display the fragment as the main content.
    setupActionBar();
    SettingsFragment settingsFragment = SettingsFragment.newInstance();
    getSupportFragmentManager().beginTransaction()
      .replace(android.R.id.content, settingsFragment)
      .commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow enabled in setupActionBar arrives as android.R.id.home. finish closes this
    // activity rather than navigating to a declared parent.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setupActionBar() {
    ActionBar toolbar = getSupportActionBar();
    // Guarded so that the home button is never set on a null action bar.
    if (toolbar != null) {
      toolbar.setDisplayHomeAsUpEnabled(true);
    }
  }


}
