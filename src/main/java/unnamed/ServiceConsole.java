/*
 * Runs one typed command per call against the running service: rebroadcasting a stored inbound
 * message, registering notification channels, posting a notification through the service's
 * foreground call, and removing the service from the foreground. Every parameter is a single
 * token, so names, descriptions, titles and texts use hyphens in place of spaces. Word parameters
 * are mapped to Android constants by the parse helpers, which throw Error on an unknown word. That
 * Error, like every failure other than a missing token, is reported by the outer catch, and the
 * connection stays open.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.AropaService;
import cloud.dorralio.app.CustomMainWindow;
import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*===============================================================================
A console to issue various test commands to the service, such as

* notify in messages
* create notification channels
* show notifications / remove the service from foreground
===============================================================================*/
public class ServiceConsole implements TelnetListener {
	/**
	 * Only reloadinmsg uses this field, so it must be assigned before that command runs. The other
	 * commands fetch the service from AppMain each time.
	 */
	public AropaService service;
	private TelnetClient output;
	/**
	 * Starts at 0 and grows by one for each shownotif. This gives every notification's
	 * PendingIntent its own request code, so FLAG_UPDATE_CURRENT does not overwrite the intent of
	 * an earlier notification.
	 */
	private int notificationCounter;


	@Override
	public void onConnect(TelnetClient tc) {
		this.output = tc;
		tc.showMessage("Welcome to service console");
	}


	@Override
	public void onLine(TelnetClient tc, String line) {		
		AppLog.info("aropalog", "--- Executing command '"+line+"' for thread "+Thread.currentThread().getName());
		Thread.currentThread().setName("TH_usercommand:"+line);

		try {
			try {
				// These explicit delimiters are the same as StringTokenizer's default set, and
				// delimiters are not returned as tokens.
				StringTokenizer st = new StringTokenizer(line, " \t\n\r\f", false);
				if (!st.hasMoreTokens()) {
					// Empty command line
				}

				else {
					String command = st.nextToken();
					if (command.equalsIgnoreCase("reloadinmsg")) {
						// Expects two numeric tokens, the sender id and then the message id. A
						// non-number throws NumberFormatException, which the outer handler
						// reports.
						CertId fromSubId = new CertId(Long.parseLong(st.nextToken()));
						InMsg inMsg = InMsg.of(Long.parseLong(st.nextToken()));
						this.service.broadcastInsert(fromSubId, inMsg);
					}




					else if (command.equalsIgnoreCase("newchannel")) {
						String param_channelid = st.nextToken();
						int param_importance = parseImportance(st.nextToken());
						int param_lockscreenvisibility = parseVisibility(st.nextToken());
						// For example, "Urgent-Alerts" becomes "Urgent Alerts".
						String param_channelname = hyphensToSpaces(st.nextToken());
						String param_channeldesc = hyphensToSpaces(st.nextToken());

						// This variant always attaches the configured alerts ringtone as the
						// channel sound and always enables the badge.
						String ringtonepath = Settings2.alertsRingtoneName.getValue();
						AudioAttributes audioAttr = (new AudioAttributes.Builder())
								.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
								.build();
						Uri uri = Uri.parse(ringtonepath);

						createChannel(tc, param_channelid, param_importance, param_lockscreenvisibility, param_channelname, param_channeldesc, true, uri, audioAttr);					
					}



					else if (command.equalsIgnoreCase("newchannel2")) {
						String param_channelid = st.nextToken();
						int param_importance = parseImportance(st.nextToken());
						int param_lockscreenvisibility = parseVisibility(st.nextToken());
						String param_channelname = hyphensToSpaces(st.nextToken());
						String param_channeldesc = hyphensToSpaces(st.nextToken());
						// "defaultbadge" yields null, which makes createChannel leave the
						// channel's badge setting untouched.
						Boolean param_showBadge = parseBadge(st.nextToken());

						// Passing a null sound URI makes createChannel skip setSound, so the
						// channel keeps the system default sound.
						createChannel(tc, param_channelid, param_importance, param_lockscreenvisibility, param_channelname, param_channeldesc, param_showBadge, null, null);					
					}




					else if (command.equalsIgnoreCase("shownotif")) {
						String param_channelid = st.nextToken();
						int param_lockscreenvisibility = parseVisibility(st.nextToken());
						String param_category = parseCategory(st.nextToken());
						String param_title = hyphensToSpaces(st.nextToken());
						String param_text = hyphensToSpaces(st.nextToken());
						
						Context context = AppMain.getInstance().getContext();
						// Post-increment: the first notification uses request code 0.
						int requestCode = notificationCounter++;
						Intent notificationIntent = CustomMainWindow.createIntent(AppMain.getInstance().getContext());
						// These flags bring an existing main window to the front instead of
						// stacking a new copy when the notification is tapped.
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, param_channelid);

						notifBuilder.setContentTitle(param_title);
						notifBuilder.setContentText(param_text);
						notifBuilder.setSmallIcon(R.drawable.cla_notif_bar_icon);
						notifBuilder.setContentIntent(pendingIntent);
						// The builder's public action list is cleared directly, so the
						// notification carries no action buttons.
						notifBuilder.mActions.clear();
						notifBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
						notifBuilder.setSound(Uri.parse(Settings2.alertsRingtoneName.getValue()));
						notifBuilder.setVisibility(param_lockscreenvisibility);
						notifBuilder.setCategory(param_category);
						Notification notif = notifBuilder.build();


						AropaService service = AppMain.getInstance().getService();
						if (service != null) {
							tc.showMessage("Going to show notif");
							// The built notification is handed to the service, which decides how
							// it is shown in the foreground.
							service.startForegroundNotification(notif);
							tc.showMessage("Notif shown");
						}
						else {
							tc.showMessage("Error - didnt get service");
						}
					}





					else if (command.equalsIgnoreCase("stopfg")) {
						AropaService service = AppMain.getInstance().getService();
						if (service != null) {
							service.stopForegroundNotification();
							tc.showMessage("Removed from foreground");
						}
						else {
							tc.showMessage("EROR - SERVICE NOT PRESENT");
						}
					}





					else if (command.equalsIgnoreCase("help")) {
						tc.showMessage("------ HELP -------");
						tc.showMessage("   reloadinmsg <fromsubid> <inmsgid> - Notifies the app to reload inmsg.");
						tc.showMessage("   newchannel <channelid> <importance> <visibility> <name> <desc> - Registers the channel.");
						tc.showMessage("      Param Importance can be DEFAULT/HIGH/LOW/MAX/MIN/NONE/UNSPECIFIED");
						tc.showMessage("      Param visibility is PRIVATE/PUBLIC/SECRET");
						tc.showMessage("      Params name and desc can have spaces, but uses hyphens");
						tc.showMessage("   shownotif <channelid> <visibility> <category> <title> <contenttext>");
						tc.showMessage("      Param visibility is PRIVATE (default)/PUBLIC/SECRET");
						tc.showMessage("      Param category is ALARM/CALL/EMAIL/MESSAGE/PROMO/SERVICE/STATUS/SYSTEM");
						tc.showMessage("      Params title and contenttext can have spaces, but uses hyphens");
						tc.showMessage("   stopfg - Calls stopForeground(true)");
						tc.showMessage("------ END OF HELP -------");
					}
					else {
						tc.showMessage("unknown command");
					}
				}
			}
			catch (NoSuchElementException e) {
				tc.showMessage("Command parameters not sufficient");
			}
		}
		catch (Throwable e) {
			tc.showMessage("Exception while running command:"+e.getMessage());
			e.printStackTrace();
		}
		// The connection stays open since the user might put in another command.
	}



	/**
	 * Registering an id that already exists does not change that channel's importance, sound or
	 * visibility, because Android then only updates the name and description. Testing other values
	 * needs a new channel id.
	 */
	private void createChannel(TelnetClient tc, String param_channelid, int param_importance, int param_lockscreenvisibility, String param_channelname, String param_channeldesc,
			Boolean param_showBadge,
			Uri param_soundUri, AudioAttributes param_audioAttr) {
		tc.showMessage("Creating with channelid '"+param_channelid+"',  importance:"+param_importance+" lockscreenvisibility:"+param_lockscreenvisibility+" channelname:'"+param_channelname+"' channeldesc:'"+param_channeldesc+"'");
		NotificationChannel notificationChannel = new NotificationChannel(param_channelid, param_channelname, param_importance);
		notificationChannel.setDescription(param_channeldesc);
		// A null badge setting leaves the channel default unchanged; only non-null values are
		// applied.
		if (param_showBadge == null) {
			tc.showMessage("Not setting showBadge");
		}
		else {
			notificationChannel.setShowBadge(param_showBadge);
		}
		if (param_soundUri == null) {
			tc.showMessage("Not setting sound");
		}
		else {
			notificationChannel.setSound(param_soundUri, param_audioAttr);
		}
		notificationChannel.setLockscreenVisibility(param_lockscreenvisibility);
		// getSystemService can return null, so creation is attempted only when a manager was
		// obtained.
		NotificationManager notificationManager = AppMain.getInstance().getSystemService(NotificationManager.class);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(notificationChannel);
			tc.showMessage("Channel created");
		}
		else {
			tc.showMessage("Error - didnt get the notifmanager");
		}		
	}


	/**
	 * Maps a word, ignoring case, to a NotificationManager importance level.
	 */
	private int parseImportance(String flag) {
		if (flag.equalsIgnoreCase("DEFAULT")) {
			return NotificationManager.IMPORTANCE_DEFAULT;
		}
		else if (flag.equalsIgnoreCase("HIGH")) {
			return NotificationManager.IMPORTANCE_HIGH;
		}
		else if (flag.equalsIgnoreCase("LOW")) {
			return NotificationManager.IMPORTANCE_LOW;
		}
		else if (flag.equalsIgnoreCase("MAX")) {
			return NotificationManager.IMPORTANCE_MAX;
		}
		else if (flag.equalsIgnoreCase("MIN")) {
			return NotificationManager.IMPORTANCE_MIN;
		}
		else if (flag.equalsIgnoreCase("NONE")) {
			return NotificationManager.IMPORTANCE_NONE;
		}
		else if (flag.equalsIgnoreCase("UNSPECIFIED")) {
			return NotificationManager.IMPORTANCE_UNSPECIFIED;
		}
		else {
			throw new Error("Invalid value '"+flag+"' for importance");
		}
	}


	/**
	 * Maps PRIVATE, PUBLIC or SECRET, ignoring case, to the matching Notification lockscreen
	 * visibility value.
	 */
	private int parseVisibility(String flag) {
		if (flag.equalsIgnoreCase("PRIVATE")) {
			return Notification.VISIBILITY_PRIVATE;
		}
		else if (flag.equalsIgnoreCase("PUBLIC")) {
			return Notification.VISIBILITY_PUBLIC;
		}
		else if (flag.equalsIgnoreCase("SECRET")) {
			return Notification.VISIBILITY_SECRET;
		}
		else {
			throw new Error("Invalid value for visibility '"+flag+"'");
		}
	}


	/**
	 * Maps a word, ignoring case, to one of eight Notification category strings.
	 */
	private String parseCategory(String flag) {
		if (flag.equalsIgnoreCase("ALARM")) {
			return Notification.CATEGORY_ALARM;
		}
		else if (flag.equalsIgnoreCase("CALL")) {
			return Notification.CATEGORY_CALL;
		}
		else if (flag.equalsIgnoreCase("EMAIL")) {
			return Notification.CATEGORY_EMAIL;
		}
		else if (flag.equalsIgnoreCase("MESSAGE")) {
			return Notification.CATEGORY_MESSAGE;
		}
		else if (flag.equalsIgnoreCase("PROMO")) {
			return Notification.CATEGORY_PROMO;
		}
		else if (flag.equalsIgnoreCase("SERVICE")) {
			return Notification.CATEGORY_SERVICE;
		}
		else if (flag.equalsIgnoreCase("STATUS")) {
			return Notification.CATEGORY_STATUS;
		}
		else if (flag.equalsIgnoreCase("SYSTEM")) {
			return Notification.CATEGORY_SYSTEM;
		}
		else {
			throw new Error("Invalid value for visibility '"+flag+"'");
		}
	}


	/**
	 * Returns a three-state Boolean: true, false, or null for "keep the default".
	 */
	private Boolean parseBadge(String flag) {
		if (flag.equalsIgnoreCase("badge")) {
			return true;
		}
		else if (flag.equalsIgnoreCase("nobadge")) {
			return false;
		}
		else if (flag.equalsIgnoreCase("defaultbadge")) {
			return null;
		}
		else {
			throw new Error("Invalid value for badge");
		}
	}


	/**
	 * Every hyphen is replaced, so a title cannot contain a literal hyphen.
	 */
	private String hyphensToSpaces(String flag) {
		return flag.replace("-", " ");
	}
}
