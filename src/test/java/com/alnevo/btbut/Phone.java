/*
 * Test helpers that model the phone around the app. They reach the running GlobalState and its
 * preferences, register installed packages and their components with Robolectric's package
 * manager, send commands to MainHandlerService, move the clock and finish the text-to-speech
 * start-up. A package must be installed before component is called for it, because component reads
 * that package's stored info.
 */
package com.alnevo.btbut;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

// The phone around the app, for the tests: its settings and the other apps installed on it.
final class Phone {

	static GlobalState app() {
		return (GlobalState) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences.Editor settings() {
		// Edits the same preferences object that GlobalState reads, so an applied change is seen
		// by the next getter.
		return app().prefs.edit();
	}

	static ShadowPackageManager packages() {
		return shadowOf(app().getPackageManager());
	}

	static void install(String packageName, CharSequence label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		packages().installPackage(info);
	}

	// An activity (or, with receiver, a broadcast receiver) of an installed app that takes the action,
	// in its app's process as Android gives it; an activity that takes MAIN is the app's launcher.
	static ComponentName component(String packageName, String name, boolean receiver, String action) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = packageName;
		info.name = packageName + "." + name;
		info.processName = packageName;
		// Shares the installed package's ApplicationInfo, so a later change to it, such as setting
		// enabled to false, also affects this component.
		info.applicationInfo = packages().getInternalMutablePackageInfo(packageName).applicationInfo;
		ComponentName component = new ComponentName(packageName, info.name);
		IntentFilter filter = new IntentFilter(action);
		if(receiver) {
			packages().addOrUpdateReceiver(info);
			packages().addIntentFilterForReceiver(component, filter);
		}
		else {
			// An activity filter also needs a category to resolve. MAIN gets LAUNCHER so the
			// activity counts as the app's launch activity, and any other action gets DEFAULT for
			// implicit starts.
			filter.addCategory(Intent.ACTION_MAIN.equals(action) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
			packages().addOrUpdateActivity(info);
			packages().addIntentFilterForActivity(component, filter);
		}
		return component;
	}

	// A command to MainHandlerService, as the app's activities send them.
	static ServiceController<MainHandlerService> command(String todo) {
		Intent intent = new Intent(app(), MainHandlerService.class).putExtra("todo", todo);
		// Each call builds and creates a new service instance and delivers one start command with
		// start id 1.
		return Robolectric.buildService(MainHandlerService.class, intent).create().startCommand(0, 1);
	}

	// Sets the phone's clock to the given time of day, by its time zone.
	static void clockAt(int hour, int minute) {
		long day = 24 * 60 * 60 * 1000;
		// Picks the zone offset that puts local time at the target. If UTC now is 22:00 and the
		// target is 0:30, then (1800000 - 79200000 + 86400000) % 86400000 = 9000000 ms, which is
		// +2.5 h. Adding day before the final modulo keeps the value non-negative.
		long offset = ((hour * 60 + minute) * 60 * 1000 - System.currentTimeMillis() % day + day) % day;
		// Offsets above twelve hours become negative, so +20 h turns into -4 h and the zone stays
		// within twelve hours either way.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Phone"));
	}

	// The text-to-speech engine ends its start-up; what it has spoken by then.
	static String speech() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reporting SUCCESS to the engine's init listener lets the service speak whatever was
		// waiting for start-up.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}
}
