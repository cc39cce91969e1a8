/*
 * Forwards a voice-command press to MainHandlerService: when remapping is on it sends the action
 * configured for remapped mode, otherwise the default action, tagged with caller "VoiceCommand",
 * and then finishes without showing any UI.
 */
package com.alnevo.btbut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VoiceCommandActivity extends Activity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalState appState = ((GlobalState) getApplicationContext());

		boolean remap = appState.getRemap();
		String todo;
		
		Intent ServiceIntent = new Intent(this, MainHandlerService.class);


		if (remap){
			todo = appState.getVoiceDialerRemapAction();
			ServiceIntent.putExtra("todo", todo);
			ServiceIntent.putExtra("caller", "VoiceCommand");
			startService(ServiceIntent);

		
		}
		else {
			todo = appState.getVoiceDialerDefaultAction();
			ServiceIntent.putExtra("todo", todo);
			ServiceIntent.putExtra("caller", "VoiceCommand");
			startService(ServiceIntent);
		}
		finish();
	}
}
