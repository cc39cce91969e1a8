/*
 * Builds the app's settings screen and keeps its summaries in step with the values held by the
 * GlobalState application object. On create, the activity places SettingsFragment as its content
 * and shows a one-time setup dialog on the first run. The fragment fills both voice assistant
 * lists from the activities that answer VOICE_COMMAND, with one entry per package, sorted by
 * label. It also updates the per-device remap summary, the device admin title and the Tasker task
 * summaries. The change listener is registered in onResume and removed in onPause, so summaries
 * refresh live only while the screen is visible.
 */
package com.alnevo.btbut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.ContextThemeWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferencesActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Display the fragment as the main content.
    getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SettingsFragment())
            .commit();
      
    GlobalState appState = ((GlobalState)getApplicationContext());
    if(appState.getFirstRun()) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, 
            android.R.style.Theme_Holo_Dialog));
    	builder.setMessage(Html.fromHtml("<h3>App initialization</h3><p><b>Toggle Bluetooth to initialize</b> - Turn Bluetooth off and back on (or vice versa) on the first run of this app in order to initialize it correctly. You only need to do this once.</p><p><b>When uninstalling</b> - Remember to turn off bluetooth before uninstalling this app in order to finalize it correctly.</p>"))
   	       .setCancelable(false)
   	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
   	           public void onClick(DialogInterface dialog, int id) {
   	                dialog.dismiss();
   	              }
   	       });
    	AlertDialog alert = builder.create();
	    alert.show();
	    // The flag is cleared as soon as the dialog is shown, so it appears once even if the user
	    // leaves without pressing OK.
	    appState.setFirstRun(false);
    }
    new MyNotification(this);  	
    // Close dialogs and window shade
    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    sendBroadcast(it);
  }
  
  @Override
  protected void onResume() {
  	super.onResume();
  	// Close dialogs and window shade
    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    // Sent on every resume too, so coming back from another screen also closes the shade.
    sendBroadcast(it);  	
  }
  
  public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Holds one package per resolved activity, so the same package can appear several times until
     * the set below removes duplicates.
     */
    String[] apps_process_name;
    /**
     * apps_user_name and apps_process_name_unique are parallel arrays: index i of the labels
     * matches index i of the packages once sorting is done.
     */
    String[] apps_user_name;
    String[] apps_process_name_unique;
    Map<String, String> entries_map;
    String[] temp;
		/**
		 * Set by updateDevMan; the device admin click listener uses them, so updateDevMan must
		 * have run before any click.
		 */
		DevicePolicyManager deviceManager;
		ComponentName  compName;
   	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before the preferences are inflated, so every preference on this screen reads and
        // writes that named file.
        getPreferenceManager().setSharedPreferencesName(getString(R.string.preferences_file_key));

        // Load preferences from resource
        addPreferencesFromResource(R.xml.preferences);
        
        // Get an instance of package manager
        PackageManager packageManager = getActivity().getPackageManager();
        
        // Initizalize intent to find "voice command" apps
        Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
      	List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities( intent, 0);
      	apps_process_name = new String[pkgAppsList.size()];
      	
      	//Extract package name, this is done in order to handle multiple activity packages
      	for(int i=0; i < pkgAppsList.size(); i++)
        {
      		//Extract app name
      		apps_process_name[i] = pkgAppsList.get(i).activityInfo.processName;
      		
      		// A process name such as "com.example:voice" becomes "com.example"; a name with no
      		// colon is kept whole.
      		temp = apps_process_name[i].split(":");

      		apps_process_name[i] = temp[0];
        }

      	entries_map = new HashMap<String, String>();
      	
      	// Make an array of unique app name strings
      		
      	Set<String> set1 = new HashSet<String>(); 				
				set1.addAll(Arrays.asList(apps_process_name)); 	
				// The app's own package is dropped, so it can't be chosen as its own voice
				// assistant.
				set1.remove(getActivity().getApplicationContext().getPackageName());
				apps_user_name = new String[set1.size()];
				// HashSet order is arbitrary; the sort below sets the final order.
				apps_process_name_unique = set1.toArray(new String[set1.size()]);
				
				// Generates friendly app names from packages
				for (int i=0; i < set1.size(); i++){
					ApplicationInfo appInfo;
					try {
						appInfo = packageManager.getApplicationInfo(apps_process_name_unique[i], PackageManager.GET_META_DATA);
						apps_user_name[i] = packageManager.getApplicationLabel(appInfo).toString();
					} catch (PackageManager.NameNotFoundException e) {
						// A package whose info can't be found is listed under its package name.
						apps_user_name[i] = apps_process_name_unique[i];
					}
					// Two apps with one label are told apart by their package.
					if(entries_map.containsKey(apps_user_name[i]))
						apps_user_name[i] += " (" + apps_process_name_unique[i] + ")";
					// The map links each final label to its package, which is how packages are
					// rematched after the labels are sorted.
					entries_map.put(apps_user_name[i], apps_process_name_unique[i]);
				}
				// Labels are sorted alone, and then each package is looked up again by its label.
				// For example, labels ["Zeta","Alpha"] with packages ["z.pkg","a.pkg"] become
				// ["Alpha","Zeta"] and ["a.pkg","z.pkg"].
				Arrays.sort(apps_user_name);
				for (int i=0; i < set1.size(); i++){
					apps_process_name_unique[i] = entries_map.get(apps_user_name[i]);
				}
        				
				
        // Set the listPreference's entries        
        ListPreference lp = (ListPreference) findPreference("DefaultSpeechRec");
        // ListPreference pairs entries with entry values by index, so the stored value is the
        // package while the user sees the label.
        lp.setEntries(apps_user_name);
        lp.setEntryValues(apps_process_name_unique);

        ListPreference lp1 = (ListPreference) findPreference("RemapSpeechRec");
        lp1.setEntries(apps_user_name);
        lp1.setEntryValues(apps_process_name_unique);
        
        final Preference enable_per_device_pref = findPreference(getString(R.string.enable_per_device_key));
        GlobalState appState = ((GlobalState)getActivity().getApplicationContext());
        // The summary is taken from GlobalState, not read from the preference file.
        if(appState.getEnablePerDevice())	{
        	enable_per_device_pref.setSummary("Remapping enabled only for " + appState.getEnabledDevice());
        }
        else {
        	enable_per_device_pref.setSummary("Remapping enabled for all devices");
        }
        enable_per_device_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
           @Override
           // NOTE - This listener is triggered before the pref is saved to an xml file
           public boolean onPreferenceChange(Preference preference, Object newValue) {
              GlobalState appState = ((GlobalState)getActivity().getApplicationContext());
              // When the switch is turned on, the device that is current at that moment becomes
              // the only one remapped.
              if((boolean) newValue) {
              	// Update global state value with the current BT device
              	appState.setEnablePerDevice(true);
              	appState.setEnabledDevice(appState.getCurrentDevice());
              	enable_per_device_pref.setSummary("Remapping enabled only for " + appState.getEnabledDevice());
              }
        	  	else {
        	  		appState.setEnablePerDevice(false);
        	  		// Erase the device address stored in global state 
        	  		appState.setEnabledDevice("");
        	  		enable_per_device_pref.setSummary("Remapping enabled for all devices");
        	  	}
              // Returning true lets the preference save the new value.
              return true;
           }
        });
        findPreference("PrefDevAdmin").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
           @Override
           public boolean onPreferenceClick(Preference preference) {
              // Removal takes effect directly, so the title is updated right away; enabling waits
              // for the system prompt.
              if(deviceManager.isAdminActive(compName)) {
              	deviceManager.removeActiveAdmin(compName);
              	updateDevMan();
              }
              else {
              	// The system asks the user; onResume updates the title on the way back.
              	Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
              	intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
              	startActivity(intent);
              }
              return true;
           }
        });
      	
       // Also sets deviceManager and compName, which the click listener above depends on.
       updateDevMan();
		   updateTaskerTasks();
    }
    @Override
		public void onResume() {
	   	super.onResume();
	   	// Update dev manager and tasker task preferences
	   	updateDevMan();
	    // Re-read on each resume, since device admin or task values may have changed while the
	    // screen was away.
	    updateTaskerTasks();
	    // A task name entered on this screen updates its summary at once.
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  	}
    @Override
		public void onPause() {
	   	// Pairs with the registration in onResume.
	   	getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	   	super.onPause();
  	}
    @Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	   	// Any key change refreshes both task summaries, not only the Tasker keys.
	   	updateTaskerTasks();
  	}
    public void updateDevMan(){
    	deviceManager = (DevicePolicyManager)getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
	    compName = new ComponentName(getActivity(), MyAdmin.class);
	    boolean active = deviceManager.isAdminActive(compName);
	   	
      Preference pp = findPreference("PrefDevAdmin");
      if(active) {
      	pp.setTitle("Disable device admin");
      } else {
      	pp.setTitle("Enable device admin");
      }
    }
  	/**
  	 * Reads from GlobalState rather than from the changed preferences; an empty string counts as
  	 * no task chosen.
  	 */
  	public void updateTaskerTasks(){
    	Preference t1 =  findPreference("TaskerTask1");
      Preference t2 =  findPreference("TaskerTask2");
    	GlobalState appState = ((GlobalState)getActivity().getApplicationContext());
    	String t1t = appState.getTaskerTask1();
    	String t2t = appState.getTaskerTask2();
    	if(!"".equals(t1t)){
    		t1.setSummary("Task 1 set to " + t1t);
    	}
    	else {
    		t1.setSummary("Choose tasker Task 1");
    	}
    	if(!"".equals(t2t)){
    		t2.setSummary("Task 2 set to " + t2t);
    	}
    	else {
    		t2.setSummary("Choose tasker Task 2");
    	}
    }
   
  }
}
