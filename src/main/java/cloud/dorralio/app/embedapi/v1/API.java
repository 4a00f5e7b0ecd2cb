/*
 * Static entry points through which a calling application checks whether setup is done, starts
 * setup, opens the app with a request id, and passes push messages and tokens on to
 * AropaFCMService; launch failures come back as checked exceptions.
 */
package cloud.dorralio.app.embedapi.v1;

import android.app.Activity;

import cloud.dorralio.app.AropaFCMService;

import unnamed.AppLog;
import unnamed.ActivityLauncher;
import unnamed.RemoteMessage;
import unnamed.Settings2;

public class API {
	private API() {
	}

	public static boolean isAppSetupComplete() {
		return Settings2.configured.get();
	}

	public static void startSetup(Activity callingActivity, SetupInfo setupInfo) throws AlreadySetupException,
			InvalidPassedParameterException {

		// A true result from launchSetup means setup was started, and a false one is reported as
		// already set up.
		if (ActivityLauncher.launchSetup(callingActivity, setupInfo, true))
			return;

		throw new AlreadySetupException("The Cloud Alert App has already been setup on this device.");
	}

	public static void launchApp(Activity callingActivity, long reqid) throws InvalidSetupException {
		if (ActivityLauncher.launchApp(callingActivity, reqid, true))
			return;

		throw new InvalidSetupException("Cloud Alert has not been setup on this device.");
	}

	public static void onChainedMessageReceived(RemoteMessage message) {
		// Anything thrown while handling is logged and swallowed, so the caller's message handler
		// never sees it.
		try {
			AropaFCMService.handleMessage(message);
		} catch (Throwable any) {
			AppLog.error("aropa", "Exception within Cloud Alert app during onChainedMessageReceived", any);
		}
	}

	public static void onChainedNewToken(String token) {
		try {
			AropaFCMService.handleToken(token);
		} catch (Throwable any) {
			AppLog.error("aropa", "Exception within Cloud Alert app during onChainedNewToken", any);
		}
	}
}
