package com.alnevo.btbut;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Shown over the lock screen only to start voice search. The screen stays on and the keyguard
 * stays off from creation until voice search returns or this activity is destroyed.
 */
public class LockScreenStartActivity extends Activity {
	
	private WakeLock mWakeLock;
    private KeyguardLock mKeyguardLock = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SmartBluetoothHeadsetTag1");
        mWakeLock.acquire();
        mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("SmartBluetoothHeadsetTag2");
        mKeyguardLock.disableKeyguard();
        
		Intent iVoiceCommand = new Intent("android.intent.action.VOICE_COMMAND");
	    iVoiceCommand.setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"));
	    // Request code 0 makes onActivityResult run when voice search closes; it restores the wake
	    // lock and keyguard. Without voice search on the device they are restored at once.
	    try {
	    	startActivityForResult(iVoiceCommand, 0);    	
	    } catch (ActivityNotFoundException e) {
	    	onActivityResult(0, RESULT_CANCELED, null);
	    }
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        // The keyguard is re-enabled before finish so the device does not stay unlocked once this
        // activity is gone.
        mKeyguardLock.reenableKeyguard();
        mKeyguardLock = null;
		mWakeLock.release();
        mWakeLock = null;
        finish();
	}
	
	@Override
	protected void onDestroy() {
		// Destroyed before voice search returned, as on rotation: the locks go with this activity.
		if(mWakeLock != null) {
			mKeyguardLock.reenableKeyguard();
			mWakeLock.release();
		}
		super.onDestroy();
	}
}
