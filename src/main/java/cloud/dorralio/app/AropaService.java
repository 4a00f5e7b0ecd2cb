/*
 * Long-running Android service that drives message delivery. onCreate registers itself with
 * AppMain, tries to open the secure store without a code, and then takes one of three paths: stop
 * because setup is incomplete, show the PIN lockout and stop, or start the Communicator, notifier,
 * self-binding and a telnet console. handleIncomingMessage stores each received message, reports a
 * delivery status through the Communicator, broadcasts a local intent and may post a notification.
 * onDestroy interrupts the idle thread, shuts down the Communicator and console, and clears
 * AppMain's reference to the service.
 */
package cloud.dorralio.app;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cloud.dorralio.app.utils.common.PinLockoutActivity;

import java.util.Date;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.CertId;
import unnamed.CommException;
import unnamed.Communicator;
import unnamed.DeliveryStatus;
import unnamed.DeliveryStatusMessage;
import unnamed.InMsg;
import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.NotificationLogic;
import unnamed.CertRingtoneInfo;
import unnamed.Settings2;
import unnamed.ServiceConsole;
import unnamed.SubscriptionSetting;
import unnamed.TelnetServer;

public class AropaService extends Service {

    /**
     * Used by bindToSelf; on connection it stores this same service in boundService.
     */
    private BoundConnection connection = new BoundConnection();
    private AropaService boundService = null;
    private Thread keepAliveThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a LocalBinder so that same-process clients can reach this instance through
        // getService().
        return binder;
    }

    private IBinder binder = new LocalBinder();


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again.
        return true;
    }

    private void bindToSelf()
    {
        Intent intent = new Intent(this, AropaService.class);
        // The service binds to itself with BIND_IMPORTANT; the connection callbacks keep
        // boundService in step.
        bindService(intent, connection, Context.BIND_IMPORTANT);
    }

    private TelnetServer consoleServer = null;
    private ServiceConsole console = null;

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {

        AppLog.d("sush", "AropaService.onCreate() started");

        // Idle thread that only sleeps until it is interrupted
        keepAliveThread = new Thread(new Runnable() {

            long startedAt = System.currentTimeMillis();

            @Override
            public void run() {

                try {
                    while (true) {
                        // Sleeps 60,000 ms per pass; the interrupt sent in onDestroy ends the loop
                        // through the catch below.
                        Thread.sleep(1*60*1000);
                    }
                } catch (InterruptedException e) {
                    return;
                }

            }
        });
        keepAliveThread.start();

        AppLog.i("AlertnaApp", "ServiceCreated "+getClass().getName());

        super.onCreate();

        AppMain app = AppMain.getInstance();
        app.setService(this);
        // Runs before the needAuthCodeForDB check, which decides between the lockout path and
        // normal startup.
        app.getController().tryOpenWithoutCode();
        // Each early exit still passes through onDestroy after stopSelf; consoleServer is still
        // null then, so stopConsoleServer skips it.
        if(!isSetupComplete()) {
            AppLog.i("aropalog", "Service shutting down because database is not setup");
            stopSelf();
        }
        else if(app.getController().needAuthCodeForDB()) {
            AppLog.i("aropalog", "Service shutting down because database is not ready");
            // The lockout page is launched before stopping, so the user can enter the code that
            // the store needs.
            launchPinDialog();
            stopSelf();
        } else {
            AppLog.i("aropalog", "Service starting up normally");
            onServiceReady();
            startServices();
        }
        AppLog.d("sush", "AropaService.onCreate() finished");
    }

    @Override
    public void onDestroy() {
        // Be sure to stop all threads and other tasks
        keepAliveThread.interrupt();
        shutdownCommunicator();
        stopConsoleServer();

        AppMain.getInstance().setService(null);
        super.onDestroy();

        AppLog.i("aropalog", "Aropa service destroyed");
    }

    @Override
    public void onTrimMemory(int level) {
    }


    public void startForegroundNotification(Notification notification) {
        // Notification id 1 promotes this service to the foreground; stopForegroundNotification
        // reverses it.
        startForeground(1, notification);
    }

    /**
     * Order matters: the Communicator is initialised and given this service and the saved push
     * token before the connection is opened; after that the notifier, launcher and console start.
     */
    private void startServices()
    {
        Communicator.init(getApplicationContext());
        Communicator.get().setService(this);
        Communicator.get().setFcmDeviceId(Settings2.pushToken.get());
        bindToSelf();
        Communicator.get().deregister(ActivityLauncher.defaultListener);
        try {
            Communicator.get().openConnection();
        } catch(CommException exception) {
            // Do Nothing
        }
        AppMain.getInstance().getNotifier().initialize(true);
        ActivityLauncher.onServiceStarted(this);
        console = new ServiceConsole();
        console.service = this;
        consoleServer = TelnetServer.start(TelnetServer.SERVICE_CONSOLE_PORT, console);
    }

    public void stopForegroundNotification() {
        // Passing true also removes the notification shown by startForegroundNotification.
        stopForeground(true);
    }

    private void shutdownCommunicator() {
        Communicator.shutdown();
    }

    private void stopConsoleServer() {
        if(consoleServer != null) {
            consoleServer.stopServer();
            // Cleared after stopping, so a second call does nothing.
            consoleServer = null;
        }
    }

	public class LocalBinder extends Binder
	{
        LocalBinder() {}

        public AropaService getService()
        {
            return AropaService.this;
        }
	}

    class BoundConnection implements ServiceConnection
    {
        private BoundConnection() {}

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // Any binder that is not this class's LocalBinder is rejected with an Error.
            if(!(binder instanceof LocalBinder)) {
                AppLog.i("AlertnaApp", "AropaServiceConnection.onServiceConnected was passed an IBinder that was a "+binder.getClass().getName());
                throw new Error("AropaServiceConnection.onServiceConnected was passed an IBinder that was a "+binder.getClass().getName());
            }
            LocalBinder conn = (LocalBinder)binder;
            // boundService is read and written under the service's own monitor.
            synchronized(AropaService.this) {
                boundService = conn.getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            synchronized(AropaService.this) {
                boundService = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running unless it is explicitly
        // stopped, so return sticky.
        AppLog.i("sush", "AropaService.onStartCommand() started");
        AppLog.i("sush", "AropaService.onStartCommand() finished");
        return START_STICKY;
    }


    /**
     * Messages from senders with no ringtone info are dropped silently, with no status sent.
     * Otherwise the message is stored, and the result maps to a status: stored is delivered, a
     * duplicate is deliveredWasDuplicate, and any other failure is retry. Only a fresh store in a
     * non-blocked category notifies. For example, a message from a blocked subscription is stored
     * as block, acknowledged as delivered and not notified.
     */
    public void handleIncomingMessage(
            CertId fromSubId, InMsg msg, CertId toSubId, String toNodeUid, String toSubIdCode,
            java.util.Date timeStored, MsgCategory originalCategory) {


        AppLog.d("aropa OnReceive", "from: " + fromSubId);
        AppLog.d("aropa OnReceive", "to  : " + toSubId);
        AppLog.d("aropa OnReceive", "msg : " + msg.asString());
        AppLog.d("aropa OnReceive", "    : " + toSubIdCode);

        CertRingtoneInfo info;

        try {
            info = ActivityLauncher.findRingtoneInfo(this, fromSubId);
            if (info == null) {
                AppLog.v("aropalog", "aropa service got a null subinfo");

                return;
            }

            AppLog.v("aropalog", "aropa service got a valid subinfo");
            SubscriptionSetting catInfo = MessageStore.loadSubMsgCat(fromSubId.getSubOnlyId(), originalCategory);
            boolean isBlocked = false;
            // A missing subscription setting is logged and treated as not blocked.
            if(catInfo != null) {
                isBlocked = catInfo.blocked;
            } else {
                AppLog.d("AropaService", "OOPS catInfo is null for " + fromSubId + " " + originalCategory);
            }

            MsgCategory category = isBlocked ? MsgCategory.block : originalCategory;
            DeliveryStatus status;

            boolean shouldNotify = false;

            try {
                // Passes the sender's stored time and the local receive time, both in
                // milliseconds.
                MessageStore.insertdata_inmsg(
                        fromSubId, msg, toSubId, toNodeUid,
                        toSubIdCode,
                        timeStored.getTime(),
                        System.currentTimeMillis(),
                        false, category);

                AppLog.v("aropalog", "success call to insertdata_inmsg");
                status = DeliveryStatus.delivered;
                shouldNotify = (category != MsgCategory.block);
            } catch (Throwable e) {
                if (ActivityLauncher.isDuplicate(e)) {
                    status = DeliveryStatus.deliveredWasDuplicate;
                } else {
                    AppLog.v("aropalog", "Failed call to insertdata_inmsg");
                    e.printStackTrace();
                    status = DeliveryStatus.retry;
                }

            }

            DeliveryStatusMessage dsm = new DeliveryStatusMessage();
            dsm.deliveryStatus = status;
            // A status that cannot be sent is logged; the stored message is still shown.
            try {
                Communicator.get().sendPacket(dsm);
            } catch (CommException e) {
                AppLog.d("aropalog", e.getMessage());
            }


            // Runs whatever the status, including retry, once the sender lookup has succeeded.
            broadcastInsert(fromSubId, msg);
            if (shouldNotify)
                NotificationLogic.notifyMessage(this, info, category, fromSubId);

        } catch (CommException e) {
            AppLog.d("aropalog", e.getMessage());
        }
    }


    public void broadcastInsert(CertId subId, InMsg msg) {
        // LocalBroadcastManager delivers only within this process; receivers get the sender id and
        // the message's raw id as strings.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(ActivityLauncher.ACTION);

        intent.putExtra("fromsubid", subId.toString());
        intent.putExtra("inmsgid", Long.toString(msg.raw));
        manager.sendBroadcast(intent);
    }

    /**
     * @return True if signup was completed, false if not
     */
    private boolean isSetupComplete() {
        // For example, configured true with "pin" is complete, while configured false with "none"
        // is not.
        String authtype = Settings2.authenticationType.getValue();
        boolean configured = Settings2.configured.getValue();
        return (configured) &&
            (authtype.equals("none") || authtype.equals("pin"));
    }


    /**
     * Shows the PIN lockout page.
     */
    private void launchPinDialog() {
        AppLog.i("DEBUG", "AropaService.launchPinInquiryDialog()");
        PinLockoutActivity.launchPage(this,true, null);
    }

    /**
     * Empty hook; startup does nothing extra here.
     */
    private void onServiceReady() {
    }

}
