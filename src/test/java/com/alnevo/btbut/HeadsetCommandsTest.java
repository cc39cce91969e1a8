/*
 * Drives MainHandlerService and the activities that feed it under Robolectric. Each test checks
 * what a headset command does to the simulated phone: which media keys go to which player, which
 * activities start, what is spoken and which toasts appear. Settings are written straight into the
 * app's preferences, with set or GlobalState's setters, before a command runs, and Phone supplies
 * the installed apps, clock and speech engine. Broadcasts are read back through keysSent, which
 * clears them, so each assertion sees only the keys from commands since the previous read.
 */
package com.alnevo.btbut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeadsetCommandsTest {

	/**
	 * Shadow of the app under test. It records the started activities, services and broadcasts
	 * that the assertions pop or read.
	 */
	ShadowApplication phone = shadowOf(Phone.app());

	/**
	 * Writes a setting under the key text of the resource id. Anything that is not a Boolean is
	 * cast to String, so other types throw ClassCastException.
	 */
	void set(int key, Object value) {
		if(value instanceof Boolean)
			Phone.settings().putBoolean(Phone.app().getString(key), (Boolean) value).apply();
		else
			Phone.settings().putString(Phone.app().getString(key), (String) value).apply();
	}

	// The media keys sent since the last call: "package keycode" for each key down.
	List<String> keysSent() {
		List<String> keys = new ArrayList<String>();
		List<Intent> sent = phone.getBroadcastIntents();
		for (int i = 0; i < sent.size(); i++) {
			if(!Intent.ACTION_MEDIA_BUTTON.equals(sent.get(i).getAction()))
				continue;
			KeyEvent down = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// The pre-increment moves to the matching up intent, which must come straight after
			// its down. The loop's own increment then steps past the pair, so each key counts
			// once.
			KeyEvent up = sent.get(++i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
			assertEquals(KeyEvent.ACTION_UP, up.getAction());
			assertEquals(down.getKeyCode(), up.getKeyCode());
			// Both halves must target the same package. The entry pairs that package with the down
			// key code, for example "com.player 85" for play/pause.
			assertEquals(sent.get(i - 1).getPackage(), sent.get(i).getPackage());
			keys.add(sent.get(i).getPackage() + " " + down.getKeyCode());
		}
		// Clearing means the next call returns only keys sent after this one.
		phone.clearBroadcastIntents();
		return keys;
	}

	@Test
	public void voiceDialButtonStartsTheDefaultOrTheRemapAction() {
		Intent voiceDial = new Intent(Intent.ACTION_VOICE_COMMAND);
		// The voice-command intent must resolve to VoiceCommandActivity through the manifest
		// before it is launched.
		ActivityInfo handler = Phone.app().getPackageManager().resolveActivity(voiceDial, 0).activityInfo;
		assertEquals(VoiceCommandActivity.class.getName(), handler.name);
		// Remapping starts off, so the first pass expects the default action. toggleRemap at the
		// end of the loop turns remapping on, and the second pass expects the remap action.
		for (String expected : new String[] {"start_voice_assi", "play_pause"}) {
			Activity activity = Robolectric.buildActivity(VoiceCommandActivity.class, voiceDial.setClassName(handler.packageName, handler.name)).create().get();
			Intent command = phone.getNextStartedService();
			assertEquals(MainHandlerService.class.getName(), command.getComponent().getClassName());
			assertEquals(expected, command.getStringExtra("todo"));
			assertEquals("VoiceCommand", command.getStringExtra("caller"));
			assertTrue(activity.isFinishing());
			Phone.app().toggleRemap();
		}
	}

	@Test
	public void playPauseGoesToTheChosenPlayerOrAsksForOne() {
		// No player is chosen yet, so the command only shows a toast and sends no key.
		Phone.command("play_pause");
		assertEquals("Please choose a player to control from the notification menu.", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), keysSent());

		Phone.app().setAppToControl("com.player");
		Phone.command("play_pause");
		assertEquals(List.of("com.player " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keysSent());

		set(R.string.toggle_disable_key, true);
		// With toggle_disable on, play/pause is split by the stored play state. The first command
		// sends PLAY and the second sends PAUSE, which leaves the state false again.
		Phone.command("play_pause");
		Phone.command("play_pause");
		assertEquals(List.of("com.player " + KeyEvent.KEYCODE_MEDIA_PLAY, "com.player " + KeyEvent.KEYCODE_MEDIA_PAUSE), keysSent());
		assertFalse(Phone.app().getPlayState());
	}

	@Test
	public void startingThePlayerComesFirstAndAMissingOneSendsNoKey() {
		set(R.string.start_app_key, true);
		Phone.app().setAppToControl("com.gone");
		// With start_app on, a package that is not installed gives a toast and no key, so the
		// launch is checked before any key goes out.
		Phone.command("play");
		assertEquals("Chosen player not found, maybe it was uninstalled?", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), keysSent());

		Phone.install("com.player", "Player");
		Phone.component("com.player", "Main", false, Intent.ACTION_MAIN);
		Phone.app().setAppToControl("com.player");
		// Now the player's launcher activity starts first, and the PLAY key follows.
		Phone.command("play");
		assertEquals("com.player", phone.getNextStartedActivity().getComponent().getPackageName());
		assertEquals(List.of("com.player " + KeyEvent.KEYCODE_MEDIA_PLAY), keysSent());
	}

	@Test
	public void systemPlayerIsTheRunningServiceWithAMediaButtonReceiver() {
		Phone.install("com.player", "Player");
		Phone.component("com.player", "Buttons", true, Intent.ACTION_MEDIA_BUTTON);
		// Two packages run services, but only com.player has a media-button receiver, so that is
		// the one the command must pick.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : new String[] {"com.other", "com.player"}) {
			ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
			service.service = new ComponentName(name, name + ".Playback");
			running.add(service);
		}
		shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		// With the player set to system, the target is found among running services instead of a
		// stored package.
		Phone.app().setAppToControl("system");
		set(R.string.start_app_key, true);
		Phone.command("play_pause");
		Phone.command("fast_forward");
		Phone.command("rewind");
		// fast_forward maps to NEXT and rewind maps to PREVIOUS.
		assertEquals(List.of("com.player " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "com.player " + KeyEvent.KEYCODE_MEDIA_NEXT, "com.player " + KeyEvent.KEYCODE_MEDIA_PREVIOUS), keysSent());
	}

	@Test
	public void skipButtonsSayTheTimeWhileNoMusicPlays() {
		Phone.app().setAppToControl("com.player");
		set(R.string.tts_time_key, true);
		// While music plays, rewind is passed on as PREVIOUS.
		shadowOf((AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		Phone.command("rewind");
		assertEquals(List.of("com.player " + KeyEvent.KEYCODE_MEDIA_PREVIOUS), keysSent());

		shadowOf((AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(false);
		// With no music playing, fast_forward sends no key and speaks the time instead. 0:30 in
		// 12-hour form reads as 12 30 A M.
		Phone.clockAt(0, 30);
		Phone.command("fast_forward");
		assertEquals(Collections.emptyList(), keysSent());
		assertEquals("It's 12 30 A M.", Phone.speech());
	}

	@Test
	public void speechWaitsForTheEngineAndStopShutsItDown() {
		ServiceController<MainHandlerService> service = Phone.command("TtsStartup");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Nothing is spoken before the engine reports ready. Phone.speech completes the init, and
		// the waiting start-up text comes out then.
		assertNull(shadowOf(tts).getLastSpokenText());
		assertEquals("Remapping active.", Phone.speech());

		// The stop command, with start id 2, makes the service stop itself. Only destroy shuts the
		// engine down.
		service.withIntent(new Intent().putExtra("todo", "stop")).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void voiceAssistantIsTheOneChosenForTheMode() {
		// With no assistant chosen, the command shows a toast.
		Phone.command("start_voice_assi");
		assertEquals("Please select a voice assistant from the preferences.", ShadowToast.getTextOfLatestToast());

		set(R.string.default_speech_rec_key, "com.alpha.assist");
		set(R.string.remap_speech_rec_key, "com.zeta.voice");
		// With remapping off, the default choice starts. With remapping on, the remap choice
		// starts as a VOICE_COMMAND intent for that package.
		Phone.command("start_voice_assi");
		assertEquals("com.alpha.assist", phone.getNextStartedActivity().getPackage());
		Phone.app().toggleRemap();
		Phone.command("start_voice_assi");
		Intent started = phone.getNextStartedActivity();
		assertEquals(Intent.ACTION_VOICE_COMMAND, started.getAction());
		assertEquals("com.zeta.voice", started.getPackage());

		set(R.string.remap_speech_rec_key, "com.google.android.googlequicksearchbox");
		// This package in the remap slot is started through its VoiceSearchActivity class instead
		// of by package alone. Toggling remapping back off returns to the default choice.
		Phone.command("start_voice_assi");
		assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity", phone.getNextStartedActivity().getComponent().getClassName());
		Phone.app().toggleRemap();
		Phone.command("start_voice_assi");
		assertEquals("com.alpha.assist", phone.getNextStartedActivity().getPackage());
	}

	@Test
	public void onTheLockScreenVoiceSearchStartsOverTheKeyguard() throws Exception {
		Phone.app().toggleRemap();
		set(R.string.remap_speech_rec_key, "com.google.android.googlequicksearchbox");
		set(R.string.voice_dialer_remap_key, "start_voice_assi");
		set(R.string.experimental_google_now_key, true);
		// Restricted input mode makes the keyguard count as showing. With experimental_google_now
		// set, the command goes through LockScreenStartActivity instead of starting search
		// directly.
		shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		Phone.command("start_voice_assi");
		Intent started = phone.getNextStartedActivity();
		assertEquals(LockScreenStartActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<LockScreenStartActivity> lockScreen = Robolectric.buildActivity(LockScreenStartActivity.class, started).create();
		// While waiting for voice search, the activity holds a wake lock and keeps the keyguard
		// disabled through its mKeyguardLock field, which is read by reflection.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		Field keyguardLock = LockScreenStartActivity.class.getDeclaredField("mKeyguardLock");
		keyguardLock.setAccessible(true);
		KeyguardManager.KeyguardLock keyguard = (KeyguardManager.KeyguardLock) keyguardLock.get(lockScreen.get());
		assertFalse(shadowOf(keyguard).isEnabled());
		Intent search = shadowOf(lockScreen.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity", search.getComponent().getClassName());

		// A result releases the wake lock, re-enables the keyguard and finishes the activity.
		shadowOf(lockScreen.get()).receiveResult(search, Activity.RESULT_OK, null);
		assertFalse(wakeLock.isHeld());
		assertTrue(shadowOf(keyguard).isEnabled());
		assertTrue(lockScreen.get().isFinishing());

		// Destroyed before voice search returns, and on a phone without voice search.
		Robolectric.buildActivity(LockScreenStartActivity.class, started).create().destroy();
		// Destroying the activity while it waits must also release the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// checkActivities(true) makes starting an unresolvable activity fail, so voice search
		// cannot launch. The activity must still drop the wake lock and finish.
		phone.checkActivities(true);
		lockScreen = Robolectric.buildActivity(LockScreenStartActivity.class, started).create();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(lockScreen.get().isFinishing());
	}

	@Test
	public void taskerTasksRunWhenTaskerIsReady() {
		set(R.string.tasker_task2_key, "Evening");
		// The checks run in order. First, Tasker not installed gives a toast.
		Phone.command("exe_tasker_task2");
		assertEquals("Tasker is not installed.", ShadowToast.getTextOfLatestToast());

		Phone.install("net.dinglisch.android.taskerm", "Tasker");
		// Installed but with external access blocked, the command opens the access settings and
		// toasts.
		Phone.command("exe_tasker_task2");
		Intent prefs = phone.getNextStartedActivity();
		assertEquals(TaskerIntent.getExternalAccessPrefsIntent().getAction(), prefs.getAction());
		assertEquals("External access is blocked. Please enable external access.", ShadowToast.getTextOfLatestToast());

		// Once a receiver takes the task action, the next command broadcasts the named task.
		Phone.component("net.dinglisch.android.taskerm", "Tasks", true, new TaskerIntent("").getAction());
		Phone.command("exe_tasker_task2");
		Intent task = phone.getBroadcastIntents().get(0);
		assertTrue(new TaskerIntent("Evening").filterEquals(task));
		assertEquals("Evening", task.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));

		// This mutates the same ApplicationInfo the receiver shares. A disabled app gives the
		// disabled toast whichever task number is asked for.
		Phone.packages().getInternalMutablePackageInfo("net.dinglisch.android.taskerm").applicationInfo.enabled = false;
		Phone.command("exe_tasker_task1");
		assertEquals("Tasker is disabled by user.", ShadowToast.getTextOfLatestToast());
	}
}
