/*
 * Entry points for embedding the app that check the calling activity and an application id before
 * launching, and that take the phone number as a plain argument. Setup and launch return normally
 * when the launcher reports success and otherwise throw this package's exceptions, so callers only
 * deal with v2 types. Push messages and tokens go to AropaFCMService with any throwable logged, as
 * in v1.
 */
package cloud.dorralio.app.embedapi.v2;

import android.app.Activity;

import cloud.dorralio.app.AropaFCMService;
import cloud.dorralio.app.embedapi.v1.SetupInfo;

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

	public static void startSetup(Activity callingActivity, String phonenumber, String applicationid)
			throws AlreadySetupException, InvalidPassedParameterException {

		if (callingActivity==null) {
			throw new InvalidPassedParameterException("The calling application passed a null callingactivity on launching the Cloud Alert app.");
		}

		// The id is normalized first; a blank result is rejected here, and only a non-blank id
		// goes on to validateAppId.
		if (ActivityLauncher.normalizeAppId(applicationid).length()<=0) {
			throw new InvalidPassedParameterException("The calling application passed a null or blank applicationid on launching the Cloud Alert app.");
		}
		else {
			ActivityLauncher.validateAppId(applicationid);
		}

		// The phone number is copied into a v1 SetupInfo without any check, since launchSetup
		// takes that type.
		SetupInfo setupInfo = new SetupInfo();
		setupInfo.HandsetPhoneNumber = phonenumber;

		try {
			if (ActivityLauncher.launchSetup(callingActivity, setupInfo, true)) {
				return;
			}
		}
		catch(cloud.dorralio.app.embedapi.v1.InvalidPassedParameterException e) {
			throw new InvalidPassedParameterException(e);
		}

		throw new AlreadySetupException("The Cloud Alert App has already been setup on this device.");
	}

	public static void launchApp(Activity callingActivity, long reqid, String applicationid)
			throws InvalidSetupException, InvalidPassedParameterException {

		if (callingActivity==null) {
			throw new InvalidPassedParameterException("The calling application passed a null callingactivity on launching the Cloud Alert app.");
		}

		if (ActivityLauncher.normalizeAppId(applicationid).length()<=0) {
			throw new InvalidPassedParameterException("The calling application passed a null or blank applicationid on launching the Cloud Alert app.");
		}
		else {
			ActivityLauncher.validateAppId(applicationid);
		}

		// A false result from launchApp is reported as the app not being set up.
		if (ActivityLauncher.launchApp(callingActivity, reqid, true)) {
			return;
		}

		throw new InvalidSetupException("Cloud Alert has not been setup on this device.");
	}

	public static void onChainedMessageReceived(RemoteMessage message) {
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
