/*
 * Opened with a "DO" extra, this activity either flips the remapping flag kept in the GlobalState
 * application object or shows a single-choice dialog of the packages that receive media-button
 * broadcasts, saving the chosen package as the app to control. showDialog builds parallel arrays
 * of labels and package names plus a label-to-package map, and the click handler uses that map to
 * turn the clicked label back into a package. Both paths rebuild the notification through
 * MyNotification, and the activity finishes once the toggle is done or the dialog is answered or
 * cancelled.
 */
package com.alnevo.btbut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemapToggleActivity extends Activity{

	AlertDialog PlayerChooserDialog;
	String[] apps_user_name;
	String[] apps_package_name;
	String[] apps_package_name_unique;
	String[] temp;
	/**
	 * Maps each displayed label to its package name, which keeps the pairing when the labels are
	 * sorted; if two packages share a label, only the last one put is kept.
	 */
	Map<String, String> entries_map;
	GlobalState appState;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		RemapToggle((String) extras.get("DO"));
	}

	private void RemapToggle(String action){
		
		// Collapses open system dialogs such as the notification shade before either action runs.
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		if (action.equals("toggle_remap")){
			GlobalState appState = ((GlobalState) getApplicationContext());
			appState.toggleRemap();
			new MyNotification(this);
			finish();
		}
		// This branch does not finish here; the dialog's click and cancel listeners call finish
		// instead.
		if (action.equals("change_player")){
			showDialog();
			new MyNotification(this);
		}

	}

	public void showDialog(){
		final PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		List<ResolveInfo> pkgAppsList = packageManager.queryBroadcastReceivers(intent,0);

		entries_map = new HashMap<String,String>();
		// Holds one slot more than there are receivers, so the last slot stays null until the null
		// is stripped from the set below.
		apps_package_name = new String[pkgAppsList.size()+1];
		for (int i = 0; i < pkgAppsList.size(); i++){
			apps_package_name[i]=pkgAppsList.get(i).activityInfo.packageName;
		}
		
		// Example: receivers from packages A, A and B give [A, A, B, null], which the set reduces
		// to {A, B}, so the dialog lists three entries counting the fixed "Simulate headset click"
		// one.
		Set<String> set = new HashSet<String>();
		set.addAll(Arrays.asList(apps_package_name));
		set.removeAll(Collections.singleton(null));

		apps_user_name = new String[set.size()+1];
		apps_package_name_unique = set.toArray(new String[0]);

		apps_user_name[0] = "Simulate headset click";
		apps_package_name[0]="system";

		entries_map.put(apps_user_name[0], apps_package_name[0]);

		for (int i = 0; i < set.size(); i++){
			apps_package_name[i+1]=apps_package_name_unique[i];

			try {
				apps_user_name [i+1]= (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(apps_package_name_unique[i],PackageManager.GET_META_DATA));
			} catch (PackageManager.NameNotFoundException e) {
				apps_user_name[i+1]=apps_package_name_unique[i];
			}


			entries_map.put(apps_user_name[i+1], apps_package_name[i+1]);
		}

		// Sorting can move the fixed entry away from index 0, so a dialog index is turned into a
		// package through entries_map and not through apps_package_name.
		Arrays.sort(apps_user_name);

		appState= ((GlobalState)getApplicationContext());
		String set_app = appState.getAppToControl();

		// Stays -1 when the stored app matches no entry, which leaves no item checked.
		int selected_item = -1;
		for (int i = 0; i < set.size()+1; i++){
			if (set_app.equals(entries_map.get(apps_user_name[i]))) selected_item = i;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Dialog));

		builder.setTitle("Choose player to control");

		builder.setSingleChoiceItems(apps_user_name, selected_item, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				Toast.makeText(RemapToggleActivity.this, "Controlled player set to "
						+ apps_user_name[item], Toast.LENGTH_SHORT).show();
				appState.setAppToControl(entries_map.get(apps_user_name[item]));
				// The play state is cleared to false whenever a new player is chosen.
				appState.setPlayState(false);
				PlayerChooserDialog.dismiss();
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		PlayerChooserDialog = builder.create();
		PlayerChooserDialog.show();
	}
}
