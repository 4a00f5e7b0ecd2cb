/*
 * Base for screens that register with the shared app state held by AppMain while started, and log
 * each lifecycle callback under the "XQTEST" tag. Subclasses get the registration in onStart and
 * the removal in onStop, each done after the superclass call.
 */
package cloud.dorralio.app;

import android.os.Bundle;

import unnamed.AppLog;

abstract public class LockableActivity extends AlertnaActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("XQTEST", "LockableActivity.onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("XQTEST", "LockableActivity.onDestroy");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AppLog.log("XQTEST", "LockableActivity.onStart");
		//Add this class to the app state
		AppMain.getInstance().appState.activityStarted(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("XQTEST", "LockableActivity.onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.log("XQTEST", "LockableActivity.onResume");
	}
	
	@Override
	public void onStop() {
		// Mirrors onStart, so an activity is listed in the app state only between its start and
		// its stop.
		super.onStop();
		AppLog.log("XQTEST", "LockableActivity.onStop");
		//Remove this class from the app state
		AppMain.getInstance().appState.activityStopped(this);
	}
}
