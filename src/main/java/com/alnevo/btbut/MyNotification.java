/*
 * Builds the app's single ongoing notification from a RemoteViews layout whose text shows whether
 * remapping is on and whose three controls open activities. The constructor does all the work: it
 * reads GlobalState, wires the click intents and posts under the fixed id R.integer.mId. Each new
 * MyNotification therefore replaces the shown one rather than adding another.
 */
package com.alnevo.btbut;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

// Posts, or replaces, the app's one ongoing notification with the remap state and its controls.
public class MyNotification {

	public MyNotification(Context context) {
		GlobalState appState = ((GlobalState) context.getApplicationContext());
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.not_layout);
		if(appState.getRemap()) {
			views.setTextViewText(R.id.main_textview, context.getString(R.string.remapping_active_text));
		}
		else {
			views.setTextViewText(R.id.main_textview, "Remapping off");
		}
		// Distinct request codes keep the two RemapToggleActivity intents apart, as extras don't.
		views.setOnClickPendingIntent(R.id.toggle_remap, remapToggle(context, 1, "toggle_remap"));
		views.setOnClickPendingIntent(R.id.change_player, remapToggle(context, 2, "change_player"));
		views.setOnClickPendingIntent(R.id.icon_preferences,
				PendingIntent.getActivity(context, 0, new Intent(context, PreferencesActivity.class), 0));

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.not_icon)
				.setContent(views)
				.setOngoing(true)
				.getNotification();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(context.getResources().getInteger(R.integer.mId), notification);
	}

	private PendingIntent remapToggle(Context context, int requestCode, String action) {
		Intent intent = new Intent(context, RemapToggleActivity.class);
		intent.putExtra("DO", action);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its DO extra,
		// so code 1 always carries toggle_remap and code 2 carries change_player.
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
