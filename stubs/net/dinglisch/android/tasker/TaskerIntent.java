// Stand-in for Tasker's helper class TaskerIntent, which no registry serves: this project's own code,
// written from MainHandlerService's calls. The package, action and extra names below are its own.
package net.dinglisch.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class TaskerIntent extends Intent {

	public static final String TASKER_PACKAGE = "net.dinglisch.android.taskerm";
	public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_RUN_TASK";
	public static final String ACTION_EXTERNAL_ACCESS_PREFS = "net.dinglisch.android.tasker.ACTION_EXTERNAL_ACCESS_PREFS";
	public static final String EXTRA_TASK_NAME = "task_name";

	public enum Status { OK, NotInstalled, NotEnabled, AccessBlocked }

	// A broadcast that asks Tasker to run the named task.
	public TaskerIntent(String taskName) {
		super(ACTION_TASK);
		setPackage(TASKER_PACKAGE);
		putExtra(EXTRA_TASK_NAME, taskName);
	}

	/**
	 * Unlike Tasker's own TaskerIntent, this stub's testStatus never checks whether the caller
	 * holds Tasker's permission and has no NoPermission status to report.
	 */
	public static Status testStatus(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			if(!packageManager.getApplicationInfo(TASKER_PACKAGE, 0).enabled)
				return Status.NotEnabled;
		} catch (PackageManager.NameNotFoundException e) {
			return Status.NotInstalled;
		}
		// Tasker takes the task intent only while its external access is allowed.
		if(packageManager.queryBroadcastReceivers(new TaskerIntent(""), 0).isEmpty())
			return Status.AccessBlocked;
		return Status.OK;
	}

	// Opens Tasker's own settings screen, where external access is allowed.
	public static Intent getExternalAccessPrefsIntent() {
		return new Intent(ACTION_EXTERNAL_ACCESS_PREFS).setPackage(TASKER_PACKAGE);
	}
}
