/*
 * Starts the app the way a home screen would, by resolving the launch intent for its own package
 * under Robolectric. It prints a text snapshot: the title, each top-level preference with its
 * summary, any alert dialog's message and each posted notification's text. Nothing is asserted, so
 * it fails only on an exception, for example if the launch activity does not host a
 * PreferenceFragment.
 */
package com.alnevo.btbut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// The app's start: plays the phone's launcher under Robolectric and prints what the screen shows.
// Run it with `mvn -q test -Dtest=Launcher`.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is taken from the manifest's launch intent rather than named here, so
		// whichever activity is the launcher gets run.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		System.out.println("== " + activity.getTitle() + " ==");
		// Expects the launch activity to put a framework PreferenceFragment in
		// android.R.id.content. Otherwise the cast, or the null screen after it, throws.
		PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			System.out.println("* " + preference.getTitle() + (preference.getSummary() == null ? "" : " - " + preference.getSummary()));
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			System.out.println("\n[dialog] " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Inflates the RemoteViews into real views. Every direct child is then cast to
			// TextView, so the layout's top level must hold only text views.
			ViewGroup views = (ViewGroup) notification.contentView.apply(app, null);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < views.getChildCount(); i++)
				text.append(" [").append(((TextView) views.getChildAt(i)).getText()).append("]");
			System.out.println("\n[notification]" + text);
		}
	}
}
