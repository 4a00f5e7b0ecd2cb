package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.AropaService;
import cloud.dorralio.app.CustomMainWindow;
import cloud.dorralio.app.DisplayErrorActivity;
import cloud.dorralio.app.RGWelcomePage;
import cloud.dorralio.app.RG_DisplayErrorActivity;
import cloud.dorralio.app.embedapi.v1.InvalidPassedParameterException;
import cloud.dorralio.app.embedapi.v1.SetupInfo;
import cloud.dorralio.app.utils.common.PinLockoutActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for launching the app's screens, reading their extras (kept in a nested bundle
 * under "aropa"), formatting, and small checks.
 */
public class ActivityLauncher
{
	/** The one local broadcast sent when stored messages change. */
	public static final String ACTION = "cloud.dorralio.app.DATA_CHANGED";

	/** Listener that the service takes off the communicator while it handles traffic itself. */
	public static final CommCallback defaultListener = new StateCallback()
	{
		@Override
		public void onStateChanged(CommEvent event)
		{
			// Only logs the event; nothing here acts on connection state.
			AppLog.debug("ActivityLauncher", "connection " + event);
		}
	};

	/**
	 * Null until setAppContext runs; startWorkers, startDiagnosticLog, getDeviceId and getString
	 * read it.
	 */
	private static Context appContext;

	public static void setAppContext(Context context)
	{
		appContext = context;
	}

	/*
	 * Extras
	 */

	/** The intent's own bundle under "aropa", created when missing, so writes to it stay. */
	public static Bundle getExtras(Activity activity)
	{
		Intent intent = activity.getIntent();
		if (intent.getBundleExtra("aropa") == null)
			intent.putExtra("aropa", new Bundle());
		return intent.getBundleExtra("aropa");
	}

	/**
	 * Checks without creating. Once any getter has run, getExtras has added an empty bundle, and
	 * this returns true.
	 */
	public static boolean hasExtras(Activity activity)
	{
		return activity.getIntent().getBundleExtra("aropa") != null;
	}

	/** Any value, read as text. */
	public static String getStringExtra(Activity activity, String key)
	{
		Object value = getExtras(activity).get(key);
		// Any stored type becomes text: a long 42 reads as "42", a Boolean true as "true".
		return value == null ? null : value.toString();
	}

	public static int getIntExtra(Activity activity, String key)
	{
		// -1 when the key is missing or holds something other than an int.
		return getExtras(activity).getInt(key, -1);
	}

	/** A flag stored as "T" or "F". */
	public static boolean getBooleanExtra(Activity activity, String key)
	{
		// Anything but exactly "T" or "F" gives false. That includes a missing key and a value put
		// with putBoolean, which reads as "true".
		return parseFlag(getStringExtra(activity, key), false);
	}

	public static SecurityLevel getSecurityLevelExtra(Activity activity, String key)
	{
		return SecurityLevel.fromCode(getIntExtra(activity, key));
	}

	public static MsgCategory getCategoryExtra(Activity activity, String key)
	{
		return MsgCategory.fromCode(getIntExtra(activity, key));
	}

	public static AuthKeyId getSubscriberExtra(Activity activity, String key)
	{
		// getLong gives 0 for a missing key, so this builds an AuthKeyId of 0 rather than failing.
		return new AuthKeyId(getExtras(activity).getLong(key));
	}

	/*
	 * Launching
	 */

	/** A context that is not an activity (a service, the application) starts a new task. */
	public static void launchIntent(Context context, Intent intent)
	{
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launch(Context context, Class<?> activityClass, Bundle extras)
	{
		Intent intent = new Intent(context, activityClass);
		if (extras != null)
			intent.putExtra("aropa", extras);
		launchIntent(context, intent);
	}

	public static void launchWithId(Context context, Class<?> activityClass, String key, long id)
	{
		Bundle extras = new Bundle();
		extras.putLong(key, id);
		launch(context, activityClass, extras);
	}

	/**
	 * The welcome page, unless the app is configured already (false).
	 */
	public static boolean launchSetup(Activity activity, SetupInfo setupInfo, boolean embedded)
			throws InvalidPassedParameterException
	{
		if (activity == null)
			throw new InvalidPassedParameterException("The calling activity is null.");
		// Set before the configured check, so the flag changes even when false is returned.
		AppMain.getInstance().setEmbedded(embedded);
		if (Settings2.configured.get())
			return false;
		AppMain.getInstance().getOrCreateSignupManager();
		Bundle extras = new Bundle();
		extras.putString("embed_PhoneNumber", setupInfo == null ? null : setupInfo.HandsetPhoneNumber);
		// The profile page is asked for whenever no handset number is known, including when
		// setupInfo is null.
		extras.putBoolean("embed_showprofilepage", setupInfo == null || setupInfo.HandsetPhoneNumber == null);
		launch(activity, RGWelcomePage.class, extras);
		return true;
	}

	/**
	 * The main window, with the PIN page first when the database needs the code; false when the
	 * app is not configured.
	 */
	public static boolean launchApp(Activity activity, long reqid, boolean embedded)
	{
		AppMain.getInstance().setEmbedded(embedded);
		if (!Settings2.configured.get())
			return false;
		if (AppMain.getInstance().getController().needAuthCodeForDB())
		{
			PinLockoutActivity.launchPage(activity, true, null);
		}
		else
		{
			startService(activity);
			CustomMainWindow.launch(activity);
		}
		return true;
	}

	public static void launchByCode(Activity activity, int errorCode, boolean retryEnabled)
	{
		DisplayErrorActivity.start(activity, errorCode, retryEnabled);
	}

	/** The signup error page; Retry opens the calling page again with its extras. */
	public static void launchErrorPage(Activity activity, int errorCode, boolean retryEnabled)
	{
		// A copy of the extras, so changes this page makes afterward do not reach the Retry
		// launch.
		RG_DisplayErrorActivity.start(activity, errorCode, retryEnabled, new Bundle(getExtras(activity)));
	}

	public static void handleBackPressed(Activity activity)
	{
		activity.finish();
	}

	public static void goBack(Activity activity)
	{
		handleBackPressed(activity);
	}

	/*
	 * Service and workers
	 */

	public static void startService(Context context)
	{
		if (AppMain.getInstance().getService() == null)
			context.startService(new Intent(context, AropaService.class));
	}

	/** The service has the communicator: a running upload now takes our id from it. */
	public static void onServiceStarted(AropaService service)
	{
		AppLog.info("ActivityLauncher", "service started");
		if (Settings2.diagnosticsActive.get())
		{
			// Repeats the upload start so the id is read from the communicator now; an earlier
			// start may have passed 0.
			startDiagnosticUpload(service);
		}
	}

	/** Restarts the diagnostics that were on when the app stopped. */
	public static void startWorkers()
	{
		if (Settings2.diagnosticsActive.get())
		{
			startDiagnosticLog(appContext);
			startDiagnosticUpload(appContext);
		}
	}

	private static String diagnosticsDir(Context context)
	{
		File dir = new File(context.getFilesDir(), "diaglogs");
		dir.mkdirs();
		return dir.getPath();
	}

	public static void startDiagnosticLog(Context context)
	{
		RollingLogFile.getInstance().start(diagnosticsDir(context), "diaglog-", ".txt", "diaglog");
	}

	public static void startDiagnosticUpload(Context context)
	{
		// No communicator or no certificate gives id 0. The last argument is 15 * 60 * 1000 =
		// 900000 ms, a quarter hour.
		CertId me = Communicator.isInitialized() ? Communicator.get().getCertId() : null;
		BgLogUploader.getInstance().start(diagnosticsDir(context), "diaglog-",
				me == null ? 0 : me.getSubOnlyId().raw, Settings2.subUuid.get(), 15 * 60 * 1000L);
	}

	/*
	 * Checks and text
	 */

	/** Four or more digits. */
	public static boolean isValidPin(String pin)
	{
		// matches needs the whole string: "1234" and "00000000" pass, "123" and "12a4" fail. There
		// is no upper length.
		return pin != null && pin.matches("[0-9]{4,}");
	}

	/** The digits of a full number, dial code first. */
	public static String normalizePhoneNumber(String phone)
	{
		// Null gives "". Every non-digit goes, so "+1 (555) 010-0100" becomes "15550100100".
		return Strings.nullToEmpty(phone).replaceAll("[^0-9]", "");
	}

	public static String normalizeAppId(String appId)
	{
		return Strings.nullToEmpty(appId).trim();
	}

	/** An application id: two or more dot-separated names, each starting with a letter. */
	public static void validateAppId(String appId)
			throws cloud.dorralio.app.embedapi.v2.InvalidPassedParameterException
	{
		// Trimmed before matching: "com.example" passes, "app" and "com.1x" fail. The message
		// shows the untrimmed input, and this throws the v2 exception, not v1.
		if (!normalizeAppId(appId).matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+"))
			throw new cloud.dorralio.app.embedapi.v2.InvalidPassedParameterException(
					"The calling application passed an invalid applicationid: " + appId);
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidIpAddress(String ip)
	{
		return Strings.nullToEmpty(ip).matches(
				"((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])");
	}

	/** A failed insert because the row is there already (not another constraint). */
	public static boolean isDuplicate(Throwable e)
	{
		// Walks the whole cause chain, so a wrapped SQLite error still counts. A null message
		// becomes "null" and does not match.
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof SQLiteConstraintException && String.valueOf(t.getMessage()).contains("UNIQUE"))
				return true;
		return false;
	}

	public static String formatDate(Date date)
	{
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. The device's
		// default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String formatTimestamp(long millis)
	{
		return formatDate(new Date(millis));
	}

	public static String formatMessageId(CertId subscriber, InMsg msgId)
	{
		return subscriber + ":" + msgId.asString();
	}

	public static Date toDate(long millis)
	{
		return millis == 0 ? null : new Date(millis);
	}

	/** "T" or "F", as the database stores flags. */
	public static String toFlag(boolean value)
	{
		return value ? "T" : "F";
	}

	public static boolean parseFlag(String flag, boolean defaultValue)
	{
		if ("T".equals(flag))
			return true;
		if ("F".equals(flag))
			return false;
		return defaultValue;
	}

	/** A console argument: "_" stands for a space. */
	public static String parseField(String field)
	{
		return field.replace('_', ' ');
	}

	public static String describeCursor(Cursor cursor)
	{
		StringBuilder sb = new StringBuilder();
		// The count covers every row, but the loop starts from the current position, so a cursor
		// that has already moved lists fewer rows.
		sb.append(cursor.getCount()).append(" rows\n");
		while (cursor.moveToNext())
		{
			for (int i = 0; i < cursor.getColumnCount(); i++)
				sb.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? ", " : "\n");
		}
		// Closed here, so callers must not use the cursor afterward.
		cursor.close();
		return sb.toString();
	}

	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String text)
	{
		// Styled after show(), because the dialog's buttons do not exist before it is shown.
		styleDialog(context, new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show());
	}

	/** Gives a shown dialog's buttons the app's colour. */
	public static void styleDialog(Context context, AlertDialog dialog)
	{
		int color = ContextCompat.getColor(context, R.color.cla_official_secon_color_normal);
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
		{
			Button button = dialog.getButton(which);
			if (button != null)
				button.setTextColor(color);
		}
	}

	/*
	 * Signup and ids
	 */

	/**
	 * Passes the connection's events to the page on its UI thread while the code is checked; no
	 * network gives CommException 1000.
	 */
	public static UiMessageDispatcher submitVerificationCode(Context context, String code, MessageCallback2 page)
			throws CommException
	{
		if (!isOnline(context))
			throw new CommException(1000, "No network");
		// page must also be an ActivityHost, or this cast throws ClassCastException.
		UiMessageDispatcher dispatcher = new UiMessageDispatcher(((ActivityHost) page).getActivity(), page);
		Communicator.get().register(dispatcher);
		return dispatcher;
	}

	/** Drops the failed signup's listener, so the closing connection calls the page no more. */
	public static void resetSignupState()
	{
		Communicator.get().setListener(null);
	}

	public static String getDeviceId()
	{
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A string resource by name, empty when there is none. */
	public static String getString(String name)
	{
		int id = appContext.getResources().getIdentifier(name, "string", appContext.getPackageName());
		return id == 0 ? "" : appContext.getString(id);
	}

	/** Keeps the push token and hands it to the connection, which sends it once logged in. */
	public static void saveToken(String token)
	{
		Settings2.pushToken.set(token);
		// Saved first, so the token is kept even when the communicator is not initialized and the
		// hand-off below is skipped.
		Settings2.saveAll();
		if (Communicator.isInitialized())
			Communicator.get().setFcmDeviceId(token);
	}

	/** The sender's name, logo and ring settings, from its stored certificate. */
	public static CertRingtoneInfo findRingtoneInfo(Context context, CertId certId) throws CommException
	{
		return certId == null ? null : MessageStore.getSubInfo(certId.getSubOnlyId());
	}
}
