/*
 * Signs the app up with the StandInServer, starts AropaService as the system would, and follows
 * the connection through login, one received alert, a reconnect after a network change, and
 * shutdown. The recorder turns each Communicator callback into a string on the shared events
 * queue. await consumes that queue in order, so each awaited event must arrive after the one
 * awaited before it.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActivityLauncher;
import unnamed.AropaCallbacks;
import unnamed.CertId;
import unnamed.Communicator;
import unnamed.ConnectionError;
import unnamed.DeliveryReport;
import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.SecurityLevel;
import unnamed.StandInServer;

/**
 * The connection as the app runs it: Communicator, opened by AropaService, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest
{
  /**
   * Static and never cleared, so events left from an earlier step stay queued until an await skips
   * past them.
   */
  static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  static final AropaCallbacks recorder = new AropaCallbacks.DefaultCallbacks() {
    public void onSignupNeedPin() { events.add("needPin"); }
    public void onSignupComplete() { events.add("complete"); }
    public void onAuthenticated() { events.add("authenticated"); }
    public void onDisconnected(ConnectionError error) { events.add("disconnected"); }
  };

  /**
   * Takes events one at a time, dropping any that differ, until the wanted one arrives; a
   * 20-second wait with nothing fails the test with the event's name.
   */
  static void await(String event) throws InterruptedException
  {
    String got;
    do {
      got = events.poll(20, TimeUnit.SECONDS);
      assertNotNull("no " + event, got);
    } while (!got.equals(event));
  }

  /** Signs the app up as its screens do and returns our certificate id. */
  public static CertId signUp(StandInServer server) throws Exception
  {
    // An empty PIN at the low level is stored before signup so the local signup manager can be
    // confirmed with the same level and PIN once the server side completes.
    AppMain.getInstance().getOrCreateSignupManager().storePin(SecurityLevel.low, "");
    Communicator.init(RuntimeEnvironment.getApplication());
    Communicator.get().setListener(recorder);
    Communicator.get().startSignup("+15550100123", "en-US", "");
    await("needPin");
    // The confirmation code is taken from the server's codes queue, waiting up to 20 seconds for
    // it.
    Communicator.get().confirmSignup(server.codes.poll(20, TimeUnit.SECONDS));
    await("complete");
    AppMain.getInstance().getSignupManager().confirmSignup(SecurityLevel.low, "");
    return Communicator.get().getCertId();
  }

  /** Creates the service as the system does, with its bind to itself answered by its own binder. */
  public static AropaService startService()
  {
    ServiceController<AropaService> controller = Robolectric.buildService(AropaService.class);
    Application app = RuntimeEnvironment.getApplication();
    // The binder is registered before create(), so a bind the service makes to itself while
    // starting connects to this same instance.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AropaService.class), controller.get().onBind(null));
    return controller.create().get();
  }

  @Test
  public void theServiceLogsInTakesAMessageAndComesBackAfterANetworkChange() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    StandInServer server = Screens.server();
    CertId ours = signUp(server);
    // A one-element array lets the anonymous receiver hand the intent back to the test.
    Intent[] broadcast = new Intent[1];
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) { broadcast[0] = intent; }
    }, new IntentFilter(ActivityLauncher.ACTION));

    AropaService service = startService();
    await("authenticated");
    assertTrue(Communicator.get().isConnected());
    assertNotNull(Communicator.get().getConnectedSince());

    // The delivery report must name the id the server sent, and the local broadcast carries that
    // id as a string under inmsgid.
    long id = server.sendAlert(ours, MsgCategory.alert.getCode(), "Payment of 10.00 approved");
    DeliveryReport report = server.reports.poll(20, TimeUnit.SECONDS);
    assertNotNull(report);
    assertEquals(id, report.getMsgId().raw);
    Screens.idleUntil(() -> broadcast[0] != null);
    assertEquals(Long.toString(id), broadcast[0].getStringExtra("inmsgid"));
    assertEquals("Payment of 10.00 approved", MessageStore.getInMsg(server.senderId.getSubOnlyId(), id).content);
    Screens.idleUntil(() -> "New message".equals(shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE)));

    // WifiListener drops the link on a network change, and the link comes back logged in.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    await("disconnected");
    await("authenticated");

    Communicator communicator = Communicator.get();
    // The keep-alive thread is read before onDestroy so the test can then check that it ends
    // within five seconds.
    Thread keepAlive = ReflectionHelpers.getField(service, "keepAliveThread");
    service.onDestroy();
    await("disconnected");
    assertNull(communicator.getConnectedSince());
    keepAlive.join(5000);
    assertFalse(keepAlive.isAlive());
  }
}
