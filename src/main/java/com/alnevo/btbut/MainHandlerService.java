package com.alnevo.btbut;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.dinglisch.android.tasker.TaskerIntent;

public class MainHandlerService extends Service implements TextToSpeech.OnInitListener {
	
	private TextToSpeech myTTS;
	boolean tts_init = false;
	String init_tospeak = "";
	String todo;
	int todoPlayer;
	Intent i;
	//app state instance
	GlobalState appState;
	AudioManager am;
	KeyguardManager myKM;
	
	DevicePolicyManager deviceManager;
	ComponentName compName;	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		new MyNotification(this);				
		//Get todo string
		todo = intent.getStringExtra("todo");
		
		//Get app state
		appState = ((GlobalState)getApplicationContext());
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);		
		
		if("play_pause".equals(todo)) {			
			//Check the chosen package							
			String packageToControl = appState.getAppToControl();
			// An empty string means no player has been chosen yet.
			if(!packageToControl.equals("")) {
				
				//Launch the player app if enabled; "system" names no app to launch
				
				if(appState.getStartApp() && !packageToControl.equals("system")){
					try {
						// getLaunchIntentForPackage returns null for a package that is not
						// installed. startActivity then throws, and the command ends here without
						// sending a key.
						Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageToControl);
						startActivity(LaunchIntent);									
					} catch (Exception e) {
						Toast.makeText(this, "Chosen player not found, maybe it was uninstalled?", Toast.LENGTH_LONG ).show();
						return START_NOT_STICKY;
					}					
				}
				
				// "system" is resolved after the launch step, to the player that is active now.
				if(packageToControl.equals("system")) {
					//Find the active package
					packageToControl = findActivePackage();	
				}
				
				// In toggle mode the play state is kept in appState and flipped on every press. An
				// explicit PLAY or PAUSE is sent, whatever the player actually did.
				if(appState.getToggleDisable()) {
					//Toggle play/pause
					if(appState.getPlayState()) {
						//Set to pause
						todoPlayer = KeyEvent.KEYCODE_MEDIA_PAUSE;
						appState.setPlayState(false);
					}
					else {
						//Set to play
						todoPlayer = KeyEvent.KEYCODE_MEDIA_PLAY;
						appState.setPlayState(true);
					}
				}
				else {
					//Set to play/pause (to avoid toggling)
					todoPlayer = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;			
				}

				controlPlayer(packageToControl, todoPlayer); 
			}
			else {
				Toast.makeText(this, "Please choose a player to control from the notification menu.", Toast.LENGTH_LONG ).show();
			}
		}
		else if("play".equals(todo)) {			
			//Check the chosen package							
			String packageToControl = appState.getAppToControl();
			if(!packageToControl.equals("")) {
				
				//Launch the player app if enabled; "system" names no app to launch
				if(appState.getStartApp() && !packageToControl.equals("system")){
					try {
						Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageToControl);
						startActivity(LaunchIntent);									
					} catch (Exception e) {
						Toast.makeText(this, "Chosen player not found, maybe it was uninstalled?", Toast.LENGTH_LONG ).show();
						return START_NOT_STICKY;
					}					
				}
				
				if(packageToControl.equals("system")) {
					//Find the active package
					packageToControl = findActivePackage();	
				}
				
				//Set to play
				todoPlayer = KeyEvent.KEYCODE_MEDIA_PLAY;				

				controlPlayer(packageToControl, todoPlayer); 
			}
			else {
				Toast.makeText(this, "Please choose a player to control from the notification menu.", Toast.LENGTH_LONG ).show();
			}
		}
		else if("rewind".equals(todo)) {		
			
			String packageToControl = appState.getAppToControl();
			// With time announcements on and no music playing, this button speaks the time instead
			// of changing tracks.
			if(appState.getTTSTime() && !am.isMusicActive()) {
				speakTime();
			}
			else if(!packageToControl.equals("")) {	

				if(packageToControl.equals("system")) {
					//Find the active package
					packageToControl = findActivePackage();	
				}
				
				todoPlayer = KeyEvent.KEYCODE_MEDIA_PREVIOUS;

				controlPlayer(packageToControl, todoPlayer); 
			}				
			else {
				Toast.makeText(this, "Please choose a player to control from the notification menu.", Toast.LENGTH_LONG ).show();
			}
		}
		else if("fast_forward".equals(todo)) {	
			
			String packageToControl = appState.getAppToControl();
			if(appState.getTTSTime() && !am.isMusicActive()) {
				speakTime();
			}
			else if(!packageToControl.equals("")) {	

				if(packageToControl.equals("system")) {
					//Find the active package
					packageToControl = findActivePackage();	
				}
				
				todoPlayer = KeyEvent.KEYCODE_MEDIA_NEXT;

				controlPlayer(packageToControl, todoPlayer); 
			}				
			else {
				Toast.makeText(this, "Please choose a player to control from the notification menu.", Toast.LENGTH_LONG ).show();
			}
		}	
		else if("say_time_tts".equals(todo)) {	
			
			speakTime();
		}
		else if("start_voice_assi".equals(todo)) {	
			
			
			
			//Check if voice assistant is set
			if(appState.getDefaultSpeechRec().equals("") && !appState.getRemap()) {
				Toast.makeText(this, "Please select a voice assistant from the preferences.", Toast.LENGTH_LONG).show();
			}
			else if(appState.getRemapSpeechRec().equals("") && appState.getRemap()) {
				Toast.makeText(this, "Please select a voice assistant from the preferences.", Toast.LENGTH_LONG).show();
			}
			else {	
				//Get keygurd manager
				myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);		
				
				// The lock screen path needs five things: remapping on, the experimental option on,
				// Google search as the remap target, a remap action that starts the assistant, and
				// the keyguard showing.
				if(appState.getRemap() && appState.getExperimentalGoogleNow() && 
				 "com.google.android.googlequicksearchbox".equals(appState.getRemapSpeechRec()) &&
					("start_voice_assi".equals(appState.getVoiceDialerRemapAction()) || "start_voice_assi".equals(appState.getRedialRemapAction())) &&
					myKM.inKeyguardRestrictedInputMode()) {
					
						//Start lock screen activity
						
						Intent activity = new Intent(this, LockScreenStartActivity.class);
						// NEW_TASK is required because the activity is started from a Service
						// context.
						activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				
						startActivity(activity);		
				}
				else	
					if(appState.getRemap() && "com.google.android.googlequicksearchbox".equals(appState.getRemapSpeechRec())) {
						//Start voice search
						Intent iVoiceCommand = new Intent("android.intent.action.VOICE_COMMAND");
						iVoiceCommand.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						iVoiceCommand.setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"));
						startActivity(iVoiceCommand);
					}
					else {
						//Start default voice assi						
						Intent iVoiceCommand = new Intent("android.intent.action.VOICE_COMMAND");
						iVoiceCommand.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						//Start voice assi paired with inserted remap value
						if(appState.getRemap()) {
							// setPackage restricts VOICE_COMMAND resolution to the assistant
							// chosen in the preferences.
							iVoiceCommand.setPackage(appState.getRemapSpeechRec());						
						}
						else {//Start voice assi paired with inserted default value
							iVoiceCommand.setPackage(appState.getDefaultSpeechRec());						
						}
						
						startActivity(iVoiceCommand);					
					}
			}			
		}
		else if("TtsStartup".equals(todo)) {	
			// Speak startup speech
			speakTTS("Remapping active.");
		}
		else if("exe_tasker_task1".equals(todo) || "exe_tasker_task2".equals(todo)) {	
					// Check requirements for sending a Task execute request to Tasker
				TaskerIntent.Status taskerStatus = TaskerIntent.testStatus(this);
				 
				// Only OK sends the task. AccessBlocked also opens Tasker's external access
				// setting so the user can allow it.
				if(taskerStatus.equals(TaskerIntent.Status.OK))
				{
				  
					if("exe_tasker_task1".equals(todo)) {
						TaskerIntent ti = new TaskerIntent(appState.getTaskerTask1());
						sendBroadcast(ti);		
					}
					else if("exe_tasker_task2".equals(todo)) {
						TaskerIntent ti = new TaskerIntent(appState.getTaskerTask2());
						sendBroadcast(ti);		
					}

				 
				}
				else if (taskerStatus.equals(TaskerIntent.Status.NotEnabled))
				{
					Toast.makeText(this, "Tasker is disabled by user.", Toast.LENGTH_LONG ).show();
				}
				else if (taskerStatus.equals(TaskerIntent.Status.NotInstalled))
				{
					Toast.makeText(this, "Tasker is not installed.", Toast.LENGTH_LONG ).show();
				}
				else if (taskerStatus.equals(TaskerIntent.Status.AccessBlocked))
				{
					//Open task prefs
					Intent taskerPrefsIntent = new Intent(TaskerIntent.getExternalAccessPrefsIntent());
					taskerPrefsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
					startActivity(taskerPrefsIntent);
					Toast.makeText(this, "External access is blocked. Please enable external access.", Toast.LENGTH_LONG ).show();
				}				
				 
		}				
		else if("stop".equals(todo)){
			// stopSelf leads to onDestroy, which shuts down any TTS engine.
			stopSelf();
			
		}
		else if("reg_rec".equals(todo)){
			//Dummy
		}
		else if("unreg_rec".equals(todo)){
			//Dummy
		}
		
		return START_NOT_STICKY;		
	}
	public void controlPlayer(String player_package, int player_action){
		
		long eventtime = SystemClock.uptimeMillis();
    
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		
		// Down and up share one timestamp and a repeat count of 0, so the pair reads as a single
		// short press.
		KeyEvent downEvent = new KeyEvent(eventtime, eventtime,KeyEvent.ACTION_DOWN, player_action, 0);	
		KeyEvent upEvent = new KeyEvent(eventtime, eventtime,KeyEvent.ACTION_UP, player_action, 0);
		
		//If a specific player package, broadcast to it; otherwise dispatch through the audio service
		if(!"system".equals(player_package)) {
			downIntent.setPackage(player_package);	
			upIntent.setPackage(player_package);
			downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
			// The down broadcast goes out before the up broadcast, so a receiver sees press then
			// release. Both are limited to the chosen package.
			sendOrderedBroadcast(downIntent, null);	
			upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
			sendOrderedBroadcast(upIntent, null);
		}
		else {
			handleMediaKeyEvent(downEvent);
			handleMediaKeyEvent(upEvent);						
		}
		
	}
	public String findActivePackage(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List <ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		PackageManager packageManager = this.getPackageManager();
		
		Intent intMedBut = new Intent(Intent.ACTION_MEDIA_BUTTON);
		List<ResolveInfo> pkgAppsList = packageManager.queryBroadcastReceivers(intMedBut, 0);

		int i, j;		
		for (i = 0; i < services.size(); i++ ) {
	        for (j = 0; j < pkgAppsList.size(); j++) {
	            // Running service package names are compared with the process names of
	            // media-button receivers. The first running service in list order wins, even if it
	            // is not the one playing.
	            if (services.get(i).service.getPackageName().equals(pkgAppsList.get(j).activityInfo.processName)) {
	                return services.get(i).service.getPackageName();
	            }
	        }
	    }
		// This value is returned when nothing matches. controlPlayer then sends the key through
		// the audio service instead of broadcasting to one package.
		return "system";
	}
	
	// Dispatch a media key event to the system audio service via reflection
	public void handleMediaKeyEvent(KeyEvent keyEvent) {
        try {
            // This uses reflection on hidden platform classes. Any failure, such as a missing
            // class or method or a null binder, is caught and printed, and the key is dropped.
            IBinder iBinder = (IBinder) Class.forName("android.os.ServiceManager").getDeclaredMethod("checkService", new Class[] {String.class}).invoke(null, new Object[] {Context.AUDIO_SERVICE});
            // Dispatch the media key event to the Audio Service to notify any
            // interested
            // audio-related components.
            Object audioService = Class.forName("android.media.IAudioService$Stub").getDeclaredMethod("asInterface", new Class[] {IBinder.class}).invoke(null, new Object[] {iBinder});
            Class.forName("android.media.IAudioService").getDeclaredMethod("dispatchMediaKeyEvent", new Class[] {KeyEvent.class}).invoke(audioService, new Object[] {keyEvent});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	public void speakTime()
	{
		Calendar cal = Calendar.getInstance();
		String tospeak;
		
		String am_pm;
		int minute = cal.get(Calendar.MINUTE);
		
		if(appState.gett24format())
		{
	  	int hourofday = cal.get(Calendar.HOUR_OF_DAY);
	  	// For example, 14:05 is spoken as "It's 14 5."
	  	tospeak = "It's " + Integer.toString(hourofday) + " " + Integer.toString(minute) + ".";
		}
		else {
			// Calendar.HOUR runs 0 to 11; 0 is spoken as 12, so 12:30 PM is "It's 12 30 P M."
			int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
			
	  	if(cal.get(Calendar.AM_PM) == Calendar.AM){
	  		am_pm = "A M";
	  	}
	  	else {
	  		am_pm = "P M";
	  	}
			
	  	tospeak = "It's " + Integer.toString(hour) + " " + Integer.toString(minute) + " " + am_pm + ".";  
		}	     	
  	speakTTS(tospeak);
	}	
	public void speakTTS(String tospeak)
	{	
		// Initialize Text To Speech
		if(tts_init == false && !"stop".equals(todo)) {
			// An engine still starting from an earlier request is replaced, not left bound.
			if(myTTS != null)
				myTTS.shutdown();
			myTTS = new TextToSpeech(this, this); 
		}

		// An action can be performed as soon as TTS is initialized
		if (tts_init){
			HashMap<String, String> map = new HashMap<String, String>();
			// The utterance id lets the progress listener tell this app's speech apart, so it can
			// take and release audio focus.
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartBluetoothHeadsetTTS");
			// QUEUE_FLUSH cuts off any speech still playing.
			myTTS.speak(tospeak, TextToSpeech.QUEUE_FLUSH, map);
			// Deinitialize variable, used to allow time request during a time request
			init_tospeak = "";
		}
		else{
			init_tospeak = tospeak;		
		}
	}
	@Override
	public void onInit(int status) {		
		
		// TTS is successfully initialized		
		if (status == TextToSpeech.SUCCESS) {
			// Setting speech language
			myTTS.setLanguage(Locale.ENGLISH);			
			// Set an event listener for enabling/disabling the music when TTS is speaking
			myTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					if("SmartBluetoothHeadsetTTS".equals(utteranceId)){
						// Request audio focus for playback
			    	am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					}
				}
				@Override
				public void onError(String utteranceId) {
					if("SmartBluetoothHeadsetTTS".equals(utteranceId)){
						//Release audio focus
		    		am.abandonAudioFocus(null);
					}
				}
				@Override
				public void onDone(String utteranceId) {
					if("SmartBluetoothHeadsetTTS".equals(utteranceId)){
						//Release audio focus
		    		am.abandonAudioFocus(null);	   		
					}
				}
		  });
			// TTS is initialized
			tts_init = true;	
			// Speak any text queued before initialization
			if(!"".equals(init_tospeak))
				speakTTS(init_tospeak);
		} 
		else if (status == TextToSpeech.ERROR) {
			tts_init = false;
			Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
		}
	 }
	@Override
	public void onDestroy() {
		// Don't forget to shutdown speaker
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}

		super.onDestroy();
	}

}
