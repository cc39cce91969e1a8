/*
 * Checks the app's ongoing notification by inflating its RemoteViews as the shade would, reading
 * its text and clicking its controls. shade asserts that exactly one notification is posted and
 * records each click's PendingIntent in clicked, so click returns the intent that control carries.
 * The tests cover the remap text, the toggle and preferences controls, and the player chooser in
 * RemapToggleActivity.
 */
package com.alnevo.btbut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Set by the click handler inside shade. It holds the PendingIntent of the last control
	 * clicked.
	 */
	PendingIntent clicked;

	// The app's notification as the shade shows it.
	View shade() {
		NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(Phone.app().getResources().getInteger(R.integer.mId));
		assertEquals(1, shadowOf(manager).size());
		// Each control's click goes to this handler, which records the PendingIntent and returns
		// true as handled.
		return notification.contentView.apply(Phone.app(), null, (view, pendingIntent, response) -> {
			clicked = pendingIntent;
			return true;
		});
	}

	String text() {
		return ((TextView) shade().findViewById(R.id.main_textview)).getText().toString();
	}

	/**
	 * Inflates a fresh shade on every call, so the click reflects the notification as currently
	 * posted.
	 */
	Intent click(int control) {
		shade().findViewById(control).performClick();
		return shadowOf(clicked).getSavedIntent();
	}

	@Test
	public void notificationShowsTheRemapStateFromTheSettingsAndEachCommand() {
		// Opening the settings screen posts the notification, which reads Remapping off at first.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		assertEquals("Remapping off", text());
		assertEquals(PreferencesActivity.class.getName(), click(R.id.icon_preferences).getComponent().getClassName());

		Phone.app().toggleRemap();
		// The service's reg_rec command reposts the notification, which now shows the toggled
		// state.
		Phone.command("reg_rec");
		assertEquals("Remapping active", text());
	}

	@Test
	public void toggleControlFlipsTheRemapState() {
		new MyNotification(Phone.app());
		Intent toggle = click(R.id.toggle_remap);
		PendingIntent togglePending = clicked;
		assertEquals("toggle_remap", toggle.getStringExtra("DO"));
		assertEquals("change_player", click(R.id.change_player).getStringExtra("DO"));
		// The two controls get distinct PendingIntents because their request codes, 1 and 2,
		// differ.
		assertNotEquals(togglePending, clicked);

		// Running the toggle intent flips remapping from off to on, reposts the notification and
		// finishes at once.
		Activity activity = Robolectric.buildActivity(RemapToggleActivity.class, toggle).create().get();
		assertTrue(Phone.app().getRemap());
		assertEquals("Remapping active", text());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playerChooserListsMediaAppsAndStoresTheChoice() {
		Phone.install("com.zeta.music", "Zeta Music");
		Phone.component("com.zeta.music", "Buttons", true, Intent.ACTION_MEDIA_BUTTON);
		Phone.component("com.zeta.music", "MoreButtons", true, Intent.ACTION_MEDIA_BUTTON);
		Phone.install("com.alpha.player", "Alpha Player");
		Phone.component("com.alpha.player", "Buttons", true, Intent.ACTION_MEDIA_BUTTON);
		Phone.app().setAppToControl("com.zeta.music");
		Phone.app().setPlayState(true);
		Intent chooser = new Intent(Phone.app(), RemapToggleActivity.class).putExtra("DO", "change_player");

		Activity cancelled = Robolectric.buildActivity(RemapToggleActivity.class, chooser).create().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose player to control", shadowOf(dialog).getTitle());
		// The entries are the installed apps with a media-button receiver plus the headset-click
		// choice, sorted by label. Zeta Music has two receivers but appears once.
		assertArrayEquals(new CharSequence[] {"Alpha Player", "Simulate headset click", "Zeta Music"}, shadowOf(dialog).getItems());
		// Index 2 is checked because the stored player is com.zeta.music.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		dialog.cancel();
		// Idling the main looper runs the cancel handling, which finishes without changing the
		// stored player.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		assertEquals("com.zeta.music", Phone.app().getAppToControl());

		Activity chosen = Robolectric.buildActivity(RemapToggleActivity.class, chooser).create().get();
		// Item 1 stores system, toasts its label and resets the play state to false.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(chosen.isFinishing());
		assertEquals("system", Phone.app().getAppToControl());
		assertEquals("Controlled player set to Simulate headset click", ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.app().getPlayState());
	}
}
