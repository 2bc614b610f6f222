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

/**
 * Hosts SettingsFragment, and the home item closes the activity.
 */
public class SettingActivity extends AppCompatActivity {

  /**
   * Loads R.xml.settings and wires each list preference to a stored value, with the default used
   * when nothing is stored.
   */
  public static class SettingsFragment extends PreferenceFragmentCompat {
    private SharedPreferences preferences;

    // Enable the element only if the spinner isn't set to its default value
    private void updateEditTextState(String key, String keyDefaultSpinner, String keyDefault) {
      EditTextPreference element = (EditTextPreference)d(key);
      String currentSpinnerValue = preferences.getString(keyDefaultSpinner, keyDefault);
      // Exact string comparison: a stored value equal to the default counts as the default.
      if (currentSpinnerValue.equals(keyDefault))
        element.A0(false);
      else
        element.A0(true);
    }

    private void setupAudioBitrateList() {
      String type = a0(R.string.pref_start_audio_bitrate_key);
      String typeDefault = a0(R.string.pref_start_audio_bitrate_default);
      ListPreference element = (ListPreference)d(type);
      String value = preferences.getString(type, typeDefault);
      element.f1(value);
      element.K0(value);

      // typeDefault is captured so the change handler compares against the same default used here.
      element.H0((preference, newValue) -> onAudioBitrateChanged(typeDefault, preference, newValue));
    }

    private void setupListPreference(String key, String keyDefault, ListPreference element) {
      String value = preferences.getString(key, keyDefault);
      element.f1(value);
      element.K0(value);
      element.H0((preference, newValue) -> onListPreferenceChanged(preference,newValue));
    }


    private void setupMaxVideoBitrateList() {
      String type = a0(R.string.pref_max_video_bitrate_key);
      String typeDefault = a0(R.string.pref_max_video_bitrate_default);
      ListPreference element = (ListPreference)d(type);
      String value = preferences.getString(type, typeDefault);
      element.f1(value);
      element.K0(value);

      element.H0((preference, newValue) -> onMaxVideoBitrateChanged(typeDefault, preference, newValue));
    }

    private void setupAudioBitrateValue() {
      String key = a0(R.string.pref_start_audio_bitrate_value_key);
      EditTextPreference element = (EditTextPreference)d(key);
      // With nothing stored the text becomes " kbps"; a stored "32" gives "32 kbps".
      String currentText = preferences.getString(key,"");
      element.K0(currentText + " kbps");

      element.H0((preference, newValue) -> onAudioBitrateValueChanged(preference, newValue));
    }

    private void setupMaxVideoBitrateValue() {
      String key = a0(R.string.pref_max_video_bitrate_value_key);
      EditTextPreference element = (EditTextPreference)d(key);
      String currentText = preferences.getString(key,"");
      element.K0(currentText + " kbps");
      element.H0((preference, newValue) -> onMaxVideoBitrateValueChanged(preference, newValue));
    }

    private boolean onAudioBitrateChanged(String defaultValue, Preference preference, Object newValue) {
      String text = newValue.toString();
      preference.K0(text);

      EditTextPreference valuePreference = (EditTextPreference)d(a0(R.string.pref_start_audio_bitrate_value_key));

      // Same rule as updateEditTextState, applied to the value field whenever the list choice
      // changes.
      if(text.equals(defaultValue))
        valuePreference.A0(false);
      else
        valuePreference.A0(true);
      // Always returns true, for every value.
      return true;
    }

    private static boolean onListPreferenceChanged(Preference preference, Object newValue) {
      preference.K0(newValue.toString());
      return true;
    }

    private boolean onMaxVideoBitrateChanged(String defaultValue, Preference preference, Object newValue) {
      String text = newValue.toString();
      preference.K0(text);

      EditTextPreference valuePreference = (EditTextPreference)d(a0(R.string.pref_max_video_bitrate_value_key));

      if(text.equals(defaultValue))
        valuePreference.A0(false);
      else
        valuePreference.A0(true);
      return true;
    }

    private static boolean onAudioBitrateValueChanged(Preference preference, Object newValue) {
      // Example: newValue "500" gives "500 kbps"; only the text passed to K0 carries the suffix.
      String textValue = newValue.toString() + " kbps";
      preference.K0(textValue);


      return true;
    }
    private static boolean onMaxVideoBitrateValueChanged(Preference preference, Object newValue) {
      String textValue = newValue.toString() + " kbps";
      preference.K0(textValue);

      return true;
    }


    static SettingsFragment newInstance() {
      return new SettingsFragment();
    }

    @Override
    public void g2(Bundle savedInstanceState, String rootKey) {
      PreferenceManager manager = b2();
      manager.t("com.zendavel.videocall.room.prefs");
      manager.s(Context.MODE_PRIVATE);

      // t and s are called before l and X1, and all later reads use this preferences object.
      preferences = manager.l();
      X1(R.xml.settings);

      String key = a0(R.string.pref_resolution_key);
      String defaultValue = a0(R.string.pref_resolution_default);

      ListPreference element = (ListPreference)d(key);
      setupListPreference(key,defaultValue,element);

      key = a0(R.string.pref_fps_key);
      defaultValue = a0(R.string.pref_fps_default);
      element = (ListPreference)d(key);
      setupListPreference(key,defaultValue,element);


      // The list is set up before updateEditTextState, which takes the value-field key first and
      // the list key second.
      setupMaxVideoBitrateList();
      key = a0(R.string.pref_max_video_bitrate_key);
      defaultValue = a0(R.string.pref_max_video_bitrate_default);
      String key2 = a0(R.string.pref_max_video_bitrate_value_key);
      updateEditTextState(key2, key, defaultValue);
      setupMaxVideoBitrateValue();


      key = a0(R.string.pref_video_codec_key);
      defaultValue = a0(R.string.pref_video_codec_default);
      element = (ListPreference)d(key);
      setupListPreference(key,defaultValue,element);

      key = a0(R.string.pref_degradation_preference_key);
      defaultValue = a0(R.string.pref_degradation_preference_default);
      element = (ListPreference)d(key);
      setupListPreference(key,defaultValue,element);


      // Same order as the video bitrate block: list, then value-field state, then value field.
      setupAudioBitrateList();
      key = a0(R.string.pref_start_audio_bitrate_key);
      defaultValue = a0(R.string.pref_start_audio_bitrate_default);
      key2 = a0(R.string.pref_start_audio_bitrate_value_key);
      updateEditTextState(key2, key, defaultValue);
      setupAudioBitrateValue();

      key = a0(R.string.pref_audio_codec_key);
      defaultValue = a0(R.string.pref_audio_codec_default);
      element = (ListPreference)d(key);
      setupListPreference(key,defaultValue,element);

      Preference infoPref = d("room_sdk_version_key");
      // Fixed text that is not read from preferences.
      String info = "1.0.33341";
      infoPref.K0(info);

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Display the fragment as the main content.
    setupActionBar();
    SettingsFragment settingsFragment = SettingsFragment.newInstance();
    E().l()
      .p(android.R.id.content, settingsFragment)
      .i();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item only finishes the activity; every other item goes to super.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setupActionBar() {
    ActionBar toolbar = Q();
    // Guarded so that m is never called on a null result.
    if (toolbar != null) {
      toolbar.m(true);
    }
  }


}
