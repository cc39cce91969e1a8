/*
 * Keeps every setting and piece of runtime state in one private SharedPreferences file, read and
 * written through typed getters and setters that other classes and the tests share. Each accessor
 * turns an R.string resource id into its key text, so the settings screen and this class stay in
 * step only while they use the same key resources. Writes go through apply(), which updates the
 * in-memory values at once and saves to disk later. Missing booleans fall back per getter, mostly
 * to false, and missing strings to empty.
 */
package com.alnevo.btbut;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The app's state, kept in the same preferences file that the settings screen saves into.
public class GlobalState extends Application {

	/**
	 * Null until onCreate runs. It is package-visible, and the tests' Phone helper edits it
	 * directly.
	 */
	SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened before the defaults are filled in. With readAgain false, setDefaultValues writes
		// the XML defaults only the first time, so later user choices are kept.
		prefs = getSharedPreferences(getString(R.string.preferences_file_key), MODE_PRIVATE);
		// The list preferences' default values are what their getters give before the user chooses.
		PreferenceManager.setDefaultValues(this, getString(R.string.preferences_file_key), MODE_PRIVATE, R.xml.preferences, false);
	}

	// Each value is stored under the key string that R.string names.
	private boolean loadBoolean(int key, boolean defValue) {
		return prefs.getBoolean(getString(key), defValue);
	}
	private void saveBoolean(int key, boolean value) {
		prefs.edit().putBoolean(getString(key), value).apply();
	}
	// An empty string means "not chosen".
	private String loadString(int key) {
		return prefs.getString(getString(key), "");
	}
	private void saveString(int key, String value) {
		prefs.edit().putString(getString(key), value).apply();
	}

	public boolean getRemap() {
		return loadBoolean(R.string.button_remapping_key, false);
	}
	/**
	 * Flips the stored flag by reading and then writing it. With nothing stored it reads false and
	 * writes true.
	 */
	public void toggleRemap() {
		saveBoolean(R.string.button_remapping_key, !getRemap());
	}
	public String getAppToControl() {
		return loadString(R.string.app_to_control_key);
	}
	public void setAppToControl(String app) {
		saveString(R.string.app_to_control_key, app);
	}
	public boolean getPlayState() {
		return loadBoolean(R.string.play_state_key, false);
	}
	public void setPlayState(boolean playing) {
		saveBoolean(R.string.play_state_key, playing);
	}
	public boolean getStartApp() {
		return loadBoolean(R.string.start_app_key, false);
	}
	public boolean getToggleDisable() {
		return loadBoolean(R.string.toggle_disable_key, false);
	}
	public boolean getTTSTime() {
		return loadBoolean(R.string.tts_time_key, false);
	}
	public boolean gett24format() {
		return loadBoolean(R.string.t24_format_key, false);
	}
	public String getDefaultSpeechRec() {
		return loadString(R.string.default_speech_rec_key);
	}
	public String getRemapSpeechRec() {
		return loadString(R.string.remap_speech_rec_key);
	}
	public boolean getExperimentalGoogleNow() {
		return loadBoolean(R.string.experimental_google_now_key, false);
	}
	public String getVoiceDialerDefaultAction() {
		return loadString(R.string.voice_dialer_default_key);
	}
	public String getVoiceDialerRemapAction() {
		return loadString(R.string.voice_dialer_remap_key);
	}
	public String getRedialRemapAction() {
		return loadString(R.string.redial_remap_key);
	}
	public String getTaskerTask1() {
		return loadString(R.string.tasker_task1_key);
	}
	public String getTaskerTask2() {
		return loadString(R.string.tasker_task2_key);
	}
	/**
	 * Defaults to true, unlike the other flags, so a fresh install counts as a first run until
	 * setFirstRun(false) is saved.
	 */
	public boolean getFirstRun() {
		return loadBoolean(R.string.first_run_key, true);
	}
	public void setFirstRun(boolean firstRun) {
		saveBoolean(R.string.first_run_key, firstRun);
	}
	public boolean getEnablePerDevice() {
		return loadBoolean(R.string.enable_per_device_key, false);
	}
	public void setEnablePerDevice(boolean perDevice) {
		saveBoolean(R.string.enable_per_device_key, perDevice);
	}
	public String getEnabledDevice() {
		return loadString(R.string.enabled_device_key);
	}
	public void setEnabledDevice(String address) {
		saveString(R.string.enabled_device_key, address);
	}
	/**
	 * Written by BluetoothDeviceReceiver on each link change. It is empty when no device is linked
	 * or none has connected yet.
	 */
	public String getCurrentDevice() {
		return loadString(R.string.current_device_key);
	}
	public void setCurrentDevice(String address) {
		saveString(R.string.current_device_key, address);
	}
}
