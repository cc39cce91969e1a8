/*
 * Exercises the settings screen, PreferencesActivity, by clicking preferences in its hosted
 * PreferenceFragment and checking the summaries, dialogs and stored values that result. Clicks go
 * through performClick on the fragment's preference screen, as a tap would. The tests cover the
 * voice-assistant lists, the first-run dialog, per-device remapping fed by Bluetooth broadcasts,
 * Tasker task names, the 24-hour time switch and the device admin toggle.
 */
package com.alnevo.btbut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit makes a new test instance per test, so every test starts from a newly set-up screen.
	 */
	ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
	PreferenceFragment settings = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);

	Preference click(String key) {
		Preference preference = settings.findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		return preference;
	}

	@Test
	public void listsVoiceAssistantsAndShowsTheFirstRunDialogOnce() {
		// A fresh install counts as a first run, so opening the screen shows the first-run dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Toggle Bluetooth to initialize"));

		Phone.install("com.zeta.voice", "Zeta Voice");
		Phone.component("com.zeta.voice", "Listen", false, Intent.ACTION_VOICE_COMMAND);
		Phone.component("com.zeta.voice", "Talk", false, Intent.ACTION_VOICE_COMMAND);
		// A label may be styled text rather than a String.
		Phone.install("com.alpha.assist", new SpannableString("Alpha Assistant"));
		Phone.component("com.alpha.assist", "Ask", false, Intent.ACTION_VOICE_COMMAND);
		// After the reset, the screen is rebuilt so that the voice lists are read again with the
		// new apps installed.
		ShadowAlertDialog.reset();
		screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
		settings = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);

		// The second opening shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		for (String key : new String[] {"DefaultSpeechRec", "RemapSpeechRec"}) {
			ListPreference list = (ListPreference) settings.findPreference(key);
			// Both lists hold one entry per package with a VOICE_COMMAND activity, sorted by
			// label, including a styled label. Zeta Voice's two activities give a single entry.
			assertArrayEquals(new CharSequence[] {"Alpha Assistant", "Zeta Voice"}, list.getEntries());
			assertArrayEquals(new CharSequence[] {"com.alpha.assist", "com.zeta.voice"}, list.getEntryValues());
		}
	}

	@Test
	public void perDeviceRemappingStoresTheConnectedHeadset() {
		BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
		// The connect broadcast reaches BluetoothDeviceReceiver once the main looper idles, which
		// sets the current device.
		Phone.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
		shadowOf(Looper.getMainLooper()).idle();

		// Turning per-device on copies the current device into the enabled device and names it in
		// the summary. Turning it off clears it back to empty.
		Preference perDevice = click(Phone.app().getString(R.string.enable_per_device_key));
		assertEquals("Remapping enabled only for 00:11:22:33:AA:BB", perDevice.getSummary());
		assertEquals("00:11:22:33:AA:BB", Phone.app().getEnabledDevice());

		click(Phone.app().getString(R.string.enable_per_device_key));
		assertEquals("Remapping enabled for all devices", perDevice.getSummary());
		assertEquals("", Phone.app().getEnabledDevice());

		// A disconnect clears the current device.
		Phone.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Phone.app().getCurrentDevice());
	}

	@Test
	public void taskerTaskSummariesFollowTheEnteredNames() {
		for (String name : new String[] {"Morning", ""}) {
			// Each pass opens the edit dialog, enters a name and confirms it. An empty name puts
			// back the prompt summary.
			EditTextPreference task = (EditTextPreference) click("TaskerTask1");
			task.getEditText().setText(name);
			((AlertDialog) task.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(name.isEmpty() ? "Choose tasker Task 1" : "Task 1 set to Morning", task.getSummary());
		}
		// Task 2 was never set, so it still shows its prompt.
		assertEquals("Choose tasker Task 2", settings.findPreference("TaskerTask2").getSummary());
	}

	@Test
	public void theTwentyFourHourSwitchReachesTheSpokenTime() {
		// One click turns the 24-hour switch on, so 13:05 is then spoken as 13 5 with no A M or P
		// M.
		click(Phone.app().getString(R.string.t24_format_key));
		Phone.clockAt(13, 5);
		Phone.command("say_time_tts");
		assertEquals("It's 13 5.", Phone.speech());
	}

	@Test
	public void deviceAdminPreferenceFollowsAndChangesTheAdminState() {
		ComponentName admin = new ComponentName(Phone.app(), MyAdmin.class);
		DevicePolicyManager manager = (DevicePolicyManager) Phone.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With no admin active, the click asks the system to add MyAdmin as a device admin.
		Preference preference = click("PrefDevAdmin");
		assertEquals("Enable device admin", preference.getTitle());
		Intent asked = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
		assertEquals(admin, asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		shadowOf(manager).setActiveAdmin(admin);
		// Pausing and resuming makes the screen pick up the newly active admin and retitle the
		// item.
		screen.pause().resume();
		assertEquals("Disable device admin", preference.getTitle());

		// While the admin is active, a click removes it directly and the title flips back.
		click("PrefDevAdmin");
		assertFalse(manager.isAdminActive(admin));
		assertEquals("Enable device admin", preference.getTitle());
	}
}
