/*
 * Starts the app's background work when this receiver gets its broadcast, choosing the path from
 * the saved authentication type: "pin" goes through PinLockoutActivity.launchService, "none"
 * starts the service directly.
 */
package cloud.dorralio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cloud.dorralio.app.utils.common.PinLockoutActivity;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.Settings2;

public class OnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.log("devlog", "OnBoot.onReceive started");
		if(Settings2.authenticationType.get().equals("pin")){
			PinLockoutActivity.launchService(context);
		}else if(Settings2.authenticationType.get().equals("none")){
			AppLog.log("aropa", "OnBoot.onReceive -- none -> service");
			ActivityLauncher.startService(context);
		}
		// Any other authentication type starts nothing; only this log line runs.
		AppLog.log("devlog", "OnBoot.onReceive finished");
	}

}
