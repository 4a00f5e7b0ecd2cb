package cloud.dorralio.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import unnamed.AppLog;

/**
 * A FragmentActivity that registers itself with the app state while it is started.
 *
 */
abstract public class LockableFragmentActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.log("XQTEST", "LockableFragmentActivity.onResume " + getClass().getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("XQTEST", "LockableFragmentActivity.onPause " + getClass().getName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//Add this class to the app state
		AppLog.log("XQTEST", "LockableFragmentActivity.onStart " + getClass().getName());
		// Must stay paired with activityStopped in onStop, or the app state will keep counting a
		// stopped screen.
		AppMain.getInstance().appState.activityStarted(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//Remove this class from the app state
		AppLog.log("XQTEST", "LockableFragmentActivity.onStop " + getClass().getName());
		AppMain.getInstance().appState.activityStopped(this);
	}
}
