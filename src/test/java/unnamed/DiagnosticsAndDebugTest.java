/*
 * Runs under Robolectric against the app's own singletons, and idleUntil runs the main looper
 * between short sleeps so that dialog clicks and broadcasts take effect. The diagnostics tests
 * follow two things together: RollingLogFile.isLogging and whether a thread named Th_LogBGUploader
 * exists. They stop both at the end so the next test again finds logging off. The console tests
 * open loopback sockets and read replies with TelnetConsoleTest.expect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.AropaService;
import cloud.dorralio.app.CommunicatorTest;
import cloud.dorralio.app.SettingActivity;
import cloud.dorralio.app.debug.DebugMenu;
import cloud.dorralio.app.debug.Debug_SqlQueryExecutingActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The diagnostics setting, the app and service consoles and the debug screens. Conscrypt is off
 * for the stand-in receiver's TLS, as in PushAndSmsTest.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DiagnosticsAndDebugTest
{
  @Before
  public void openTheDatabase()
  {
    // Runs before every test; the service console test later passes the same level and empty PIN
    // to confirmSignup.
    AppMain.getInstance().getOrCreateSignupManager().storePin(SecurityLevel.low, "");
  }

  static void idleUntil(BooleanSupplier condition) throws InterruptedException
  {
    // Up to 100 rounds of idling and a 100 ms sleep, about ten seconds, so background threads and
    // main-looper work both get time; the assert after the loop fails the test if the condition
    // never held.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  static boolean uploading()
  {
    // A snapshot of the live threads, so a thread that is still ending counts as uploading, which
    // is why the off case polls with idleUntil.
    return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Th_LogBGUploader"));
  }

  /** Taps the diagnostics row, then the dialog's button. */
  static void choose(SettingActivity settings, int button)
  {
    ((View) settings.findViewById(R.id.setting2_diagnostic_summary).getParent()).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    // Runs what the click posted to the main looper before the caller checks the outcome.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theDiagnosticsRowTurnsLogAndUploadOnAndOffAndBothRestartWithTheApp() throws Exception
  {
    // The test needs no earlier test to have left the log running.
    assertFalse(RollingLogFile.getInstance().isLogging());
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    // The positive button turns diagnostics on, and both the log and the uploader thread start at
    // once.
    choose(settings, AlertDialog.BUTTON_POSITIVE);
    assertTrue(RollingLogFile.getInstance().isLogging());
    assertTrue(uploading());

    // "Send now" uploads a rotated file at once, not after the first pass's 15 seconds.
    File rotated = new File(settings.getFilesDir(), "diaglogs/diaglog-20240101-000000.000.txt");
    Files.write(rotated.toPath(), "rotated lines\n".getBytes());
    // The receiver takes port 443 and keeps each upload's properties in its uploads list, read
    // back below.
    StandInDiagReceiver receiver = new StandInDiagReceiver(443, SSLContext.getDefault(), settings.getCacheDir());
    try {
      choose(settings, AlertDialog.BUTTON_NEUTRAL);
      // The uploader deletes a file once it is sent, so the file's absence marks the upload as
      // done.
      idleUntil(() -> !rotated.exists());
      assertEquals(rotated.getName(), receiver.uploads.get(0).getProperty("filename"));
    } finally {
      receiver.close();
    }

    // A second positive tap turns diagnostics off again: the setting and the log at once, and the
    // uploader when its thread has ended.
    choose(settings, AlertDialog.BUTTON_POSITIVE);
    assertFalse(Settings2.diagnosticsActive.get());
    assertFalse(RollingLogFile.getInstance().isLogging());
    idleUntil(() -> !uploading());

    // With the flag set, startWorkers alone brings back both the log and the uploader, as happens
    // when the app starts.
    Settings2.diagnosticsActive.set(true);
    ActivityLauncher.startWorkers();
    assertTrue(RollingLogFile.getInstance().isLogging());
    assertTrue(uploading());
    // Stopped directly so later tests begin with logging and uploading off.
    RollingLogFile.getInstance().stop();
    BgLogUploader.getInstance().stop();
  }

  @Test
  public void afterAStartWithDiagnosticsOnTheLoggedInServiceHandsOurIdToTheUploads() throws Exception
  {
    CertificateHasher.init(null);
    StandInServer server = new StandInServer(443);
    CertId ours;
    AropaService service;
    try {
      ours = CommunicatorTest.signUp(server);
      // the app starts again: no communicator yet when AppMain starts the workers
      Communicator.shutdown();
      // The flag is set before startWorkers runs, while no communicator exists. The subonlyid
      // check below shows the uploader still gets our id once the service has logged in.
      Settings2.diagnosticsActive.set(true);
      ActivityLauncher.startWorkers();
      service = CommunicatorTest.startService();
      // Connected before the server closes; the server is closed before the receiver opens, as
      // both take port 443.
      idleUntil(() -> Communicator.get().isConnected());
    } finally {
      server.close();
    }

    Application app = RuntimeEnvironment.getApplication();
    File rotated = new File(app.getFilesDir(), "diaglogs/diaglog-20240101-000000.000.txt");
    Files.write(rotated.toPath(), "rotated lines\n".getBytes());
    StandInDiagReceiver receiver = new StandInDiagReceiver(443, SSLContext.getDefault(), app.getCacheDir());
    try {
      BgLogUploader.getInstance().wakeUp();
      idleUntil(() -> !rotated.exists());
      // The subonlyid property carries our sub-only id's raw value as a decimal string.
      assertEquals(Long.toString(ours.getSubOnlyId().raw), receiver.uploads.get(0).getProperty("subonlyid"));
    } finally {
      receiver.close();
      // Turns the flag off and stops both singletons so the next test starts with diagnostics off.
      service.onDestroy();
      Settings2.diagnosticsActive.set(false);
      RollingLogFile.getInstance().stop();
      BgLogUploader.getInstance().stop();
    }
  }

  /** Connects to a console on the loopback address and sends one line. */
  static Reader send(int port, String welcome, String line) throws Exception
  {
    Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
    // A 10-second read timeout makes expect fail rather than hang if the console never answers.
    s.setSoTimeout(10000);
    Reader in = new InputStreamReader(s.getInputStream());
    TelnetConsoleTest.expect(in, welcome);
    Writer out = new OutputStreamWriter(s.getOutputStream());
    // Each command ends with a carriage return and is flushed at once so that it reaches the
    // console.
    out.write(line + "\r");
    out.flush();
    // The reader is handed back, already past the welcome, so the caller can expect the reply.
    return in;
  }

  @Test
  public void theAppConsoleSetsAndReadsASetting() throws Exception
  {
    // Two separate connections: the value set through the first is read back through the second.
    TelnetConsoleTest.expect(send(TelnetServer.APP_CONSOLE_PORT, "Welcome to app console", "setsetting tone loud"), "Set done");
    Reader in = send(TelnetServer.APP_CONSOLE_PORT, "Welcome to app console", "getsetting tone");
    TelnetConsoleTest.expect(in, "Value for 'tone' is 'loud'");
  }

  @Test
  public void theServiceConsoleReloadsAMessage() throws Exception
  {
    // The communicator is set up and the signup confirmed before the service starts.
    Communicator.init(RuntimeEnvironment.getApplication());
    AppMain.getInstance().getSignupManager().confirmSignup(SecurityLevel.low, "");
    AropaService service = CommunicatorTest.startService();
    Intent[] broadcast = new Intent[1];
    LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) { broadcast[0] = intent; }
    }, new IntentFilter(ActivityLauncher.ACTION));
    // The broadcast's inmsgid extra carries the command's second number, 7.
    send(TelnetServer.SERVICE_CONSOLE_PORT, "Welcome to service console", "reloadinmsg 5 7");
    idleUntil(() -> broadcast[0] != null);
    assertEquals("7", broadcast[0].getStringExtra("inmsgid"));
    service.onDestroy();
  }

  @Test
  public void theQueryScreenListsRows()
  {
    // Two known settings, so the query below has exactly these two rows.
    MessageStore.putSetting("tone", "loud");
    MessageStore.putSetting("vibrate", "on");
    Debug_SqlQueryExecutingActivity screen = Robolectric.buildActivity(Debug_SqlQueryExecutingActivity.class).setup().get();
    ((EditText) screen.findViewById(R.id.et_query)).setText("select NAME, VALUE from ARSETTINGS where NAME in ('tone', 'vibrate') order by NAME");
    screen.findViewById(R.id.btn_execute).performClick();
    ListView rows = screen.findViewById(R.id.list_queryresults);
    assertEquals(2, rows.getAdapter().getCount());
    // Each row is listed as its columns' text with nothing between them, so tone and loud give
    // toneloud.
    assertEquals("toneloud", rows.getAdapter().getItem(0));

    // at most 500 rows are listed, with no empty slot for the rows not read
    ((EditText) screen.findViewById(R.id.et_query)).setText("with recursive n(x) as (select 1 union all select x + 1 from n where x < 501) select x from n");
    screen.findViewById(R.id.btn_execute).performClick();
    assertEquals(500, rows.getAdapter().getCount());
  }

  @Test
  public void theDebugReceiverOpensNothingForAWrongKey()
  {
    Application app = RuntimeEnvironment.getApplication();
    // Neither a wrong k extra nor a missing one starts any activity.
    new DebugMenu.Receiver().onReceive(app, new Intent().putExtra("k", "not the key"));
    new DebugMenu.Receiver().onReceive(app, new Intent());
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
