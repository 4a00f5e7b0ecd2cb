/*
 * Firebase messaging service that logs incoming messages and tokens and delegates to static
 * handlers that other code can also call. handleMessage builds one log line from the message and
 * its optional notification part, then acts on the configured authentication type: "none" starts
 * the app's service, while "pin" and any other value only log. handleToken hands each new token to
 * ActivityLauncher.saveToken.
 */
package cloud.dorralio.app;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.RemoteMessage;
import unnamed.Settings2;

public class AropaFCMService extends FirebaseMessagingService {

    public AropaFCMService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.d("sush", "AropaFCMService.onMessageReceived began");

        handleMessage(remoteMessage);
    }

    /**
     * Static so other code can handle a message the same way without an instance of this service.
     */
    public static void handleMessage (RemoteMessage remoteMessage) {
        String s = "Received message";
        s += " with Collapse key:" + remoteMessage.getCollapseKey();
        s += ", data:" + remoteMessage.getData();
        s += ", from:" + remoteMessage.getFrom();
        s += ", fcmmessageid:" + remoteMessage.getMessageId();
        s += ", msgtype:" + remoteMessage.getMessageType();
        s += ", original priority:" + remoteMessage.getOriginalPriority();
        s += ", priority:" + remoteMessage.getPriority();
        s += ", sent time:" + remoteMessage.getSentTime();
        s += ", to:" + remoteMessage.getTo();
        s += ", ttl:" + remoteMessage.getTtl();

        // Null for messages without a notification part; its fields are appended only when it is
        // present.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            s += ", getBody:" + notification.getBody();
            s += ", getChannelId:" + notification.getChannelId();
            s += ", getClickAction:" + notification.getClickAction();
            s += ", getColor:" + notification.getColor();
            s += ", getIcon:" + notification.getIcon();
            s += ", getImageUrl:" + notification.getImageUrl();
            s += ", getLink:" + notification.getLink();
            s += ", getSound:" + notification.getSound();
            s += ", getTag:" + notification.getTag();
            s += ", getTitle:" + notification.getTitle();
            s += ", getTitleLocalizationKey:" + notification.getTitleLocalizationKey();
        }

        AppLog.d("sush", "AropaFCMService.onMessageReceived message details:" + s);


        // Apart from the log line, starting the service for "none" is the only action taken here;
        // the message data itself is not stored or shown by this method.
        if (Settings2.authenticationType.getValue().equals("pin")) {
            AppLog.d("sush", "AropaFCMService.onMessageReceived -- pin -> ");

        } else if (Settings2.authenticationType.getValue().equals("none")) {
             AppLog.d("sush", "OnFirebaseMessageReceiver.onReceive -- none -> service");

            // Uses AppMain's context, so the Application's onCreate must already have run or
            // getInstance() throws.
            ActivityLauncher.startService(AppMain.getInstance().getContext());
            AppLog.d("sush", "OnFirebaseMessageReceiver.onReceive - finished call to startServiceIfNotStarted");

        } else {
             AppLog.d("sush", "OnFirebaseMessageReceiver.onReceive -- **  -> not configured");
        }

        AppLog.d("sush", "AropaFCMService.onMessageReceived ended");
    }

    @Override
    public void onDeletedMessages() {
        AppLog.d("sush", "AropaFCMService.onDeletedMessages began");

        AppLog.d("sush", "AropaFCMService.onDeletedMessages ended");
    }

    /**
     * Firebase calls this when a registration token is issued or replaced.
     */
    @Override
    public void onNewToken(String s) {
        AppLog.d("sush", "AropaFCMService.onNewToken began");

        handleToken(s);
        AppLog.d("sush", "AropaFCMService.onNewToken ended");

    }

    public static void handleToken(String s) {
        AppLog.d("sush", "Token received");
        ActivityLauncher.saveToken(s);
    }
}
