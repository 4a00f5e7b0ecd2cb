/*
 * Drives ServerConnection through signup, login and alert delivery against one StandInServer on
 * port 443, which runs for the whole class. The ConfigStore keeps settings and certificates in
 * concurrent maps that connection threads write and the test reads. The recorder turns each
 * callback into a string on a queue, which await consumes in order. signedUp runs a whole signup
 * on a connection of its own and leaves our certificate and settings in those maps for later
 * logins. ConnectionErrorsTest reuses the store, the settings, signedUp and the static server
 * field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ServerConnection against the stand-in server over TLS on this machine: the server names reach
 * it through the hosts file and its certificate through the trust store of surefire's argLine.
 */
public class ServerConnectionTest
{
  static final UserProfileId USER = new UserProfileId(0);
  static StandInServer server;

  final Map<String, String> settings = new ConcurrentHashMap<>();
  final Map<CertId, byte[]> certs = new ConcurrentHashMap<>();
  final ConfigStore store = new ConfigStore() {
    public String getString(UserProfileId userid, String key) { return settings.get(key); }
    public void putKeyed(UserProfileId userid, CertId id, byte[] value, String key) { certs.put(id, value); }
    public void putString(UserProfileId userid, String key, String value) { settings.put(key, value); }
    public byte[] getKeyed(UserProfileId userid, CertId id) { return certs.get(id); }
    public void remove(UserProfileId user, String key) { settings.remove(key); }
    public void erase(UserProfileId user, String key) { }
  };

  /**
   * Callbacks arrive on connection threads, and the blocking queue lets the test wait for them in
   * order.
   */
  final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  /**
   * Volatile because onMessage writes it on a connection thread and the test reads it after await.
   */
  volatile MessagePacket message;
  final AropaCallbacks recorder = new AropaCallbacks.DefaultCallbacks() {
    public void onSignupNeedPin() { events.add("needPin"); }
    public void onSignupComplete() { events.add("complete"); }
    public void onSignupError(int type, int code, String text) { events.add("signupError " + code); }
    public void onAuthenticated() { events.add("authenticated"); }
    public void onDisconnected(ConnectionError error) { events.add("disconnected"); }
    public void onMessage(MessagePacket m) { message = m; events.add("message"); }
    public void onDeliveryReportAck(CounterRecord ack) { events.add("reportAck"); }
  };

  @BeforeClass
  public static void startTheStandIn() throws Exception
  {
    CertificateHasher.init(null);
    // Set before any connection is made, so the reconnects after a drop or a redirect use this
    // delay.
    Strings.reconnectDelay = 200;
    server = new StandInServer(443);
  }

  @AfterClass
  public static void stopTheStandIn() throws Exception
  {
    server.close();
  }

  void await(String event) throws InterruptedException
  {
    // One 20-second deadline covers the whole wait, and unmatched events are thrown away, so
    // awaits must follow the order of the callbacks.
    long end = System.currentTimeMillis() + 20000;
    String got;
    do {
      got = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      // At the deadline poll returns null, also when the remaining time has gone negative, and the
      // assert fails naming the awaited event.
      assertNotNull("no " + event, got);
    } while (!got.equals(event));
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Up to 200 rounds of 100 ms, about 20 seconds.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Signup as CommAdaptor starts it; returns the code the stand-in sent by "SMS". */
  String startSignup(ServerConnection connection) throws Exception
  {
    connection.setCallbacks(recorder);
    connection.startSignup("+15550100", "en-US", "dorralio", "android-id", "sims", "3.6.8");
    await("needPin");
    // The server's codes queue holds the code it would send by SMS; it gives null after 20
    // seconds.
    return server.codes.poll(20, TimeUnit.SECONDS);
  }

  CertId signedUp() throws Exception
  {
    ServerConnection connection = new ServerConnection(store);
    connection.confirmSignup(startSignup(connection));
    await("complete");
    connection.disconnect();
    return connection.getCertId();
  }

  @Test
  public void aWrongCodeIsRefusedAndTheRightOneGivesTheCertificateForOurKey() throws Exception
  {
    ServerConnection connection = new ServerConnection(store);
    String code = startSignup(connection);
    // One above the right code, kept to six digits: 123456 becomes 123457, and 999999 becomes
    // 000000.
    connection.confirmSignup(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
    await("signupError " + ErrorCodes.BAD_AUTH_CODE.code);
    // The confirm handler returns to idle after its callback.
    waitFor(() -> connection.pendingState == connection.idleState);

    connection.confirmSignup(code);
    await("complete");
    assertEquals(SignupState.COMPLETED, connection.getSignupState());
    CertId ours = connection.getCertId();
    // The certificate saved under our id parses and carries that same id.
    Certificate.CertificateBuilder saved = new Certificate.CertificateBuilder(certs.get(ours));
    assertEquals(ours.raw, saved.getId());
    assertTrue(ours.getHost().endsWith(".m2.service.example"));
    connection.disconnect();
  }

  @Test
  public void loginSendsThePushTokenAnswersPingsAndComesBackAfterADropAndARedirect() throws Exception
  {
    CertId ours = signedUp();
    ServerConnection connection = new ServerConnection(store);
    connection.setCallbacks(recorder);
    connection.setFcmDeviceId("push-token");
    connection.login("dorralio", "android-id", "3.6.8");
    await("authenticated");
    assertTrue(connection.isSignedIn());
    assertNotNull(connection.getConnectedSince());
    // Login sends the push token set before it, and the server files it under our id.
    waitFor(() -> "push-token".equals(server.tokens.get(ours)));

    // Read before the ping, so any rise in the count shows that a pong came back.
    int pongs = server.pongs.get();
    server.pingAll();
    waitFor(() -> server.pongs.get() > pongs);

    // After a drop the connection reports disconnected, then logs in again by itself.
    server.dropAll();
    await("disconnected");
    await("authenticated");

    // A redirect gives the same pair of events: disconnected, then authenticated.
    server.redirectAll("gateway.example", 443);
    await("disconnected");
    await("authenticated");
    connection.disconnect();
  }

  @Test
  public void anAlertIsDecryptedWithTheFetchedSenderCertificateAndItsReportIsVerified() throws Exception
  {
    CertId ours = signedUp();
    ServerConnection transport = new ServerConnection(store);
    // Connection wraps the transport: the transport calls back into Connection, which passes
    // events on to the recorder.
    Connection connection = new Connection(transport, store);
    transport.setCallbacks(connection);
    connection.setListener(recorder);
    connection.login("dorralio", "android-id", "3.6.8");
    await("authenticated");

    // No sender certificate is stored at first; after the alert it is there, so it was fetched
    // while the message loaded.
    assertNull(certs.get(server.senderId));
    long id = server.sendAlert(ours, 1, "Payment of 10.00 approved");
    await("message");
    assertTrue(message.isFullyLoaded());
    assertNotNull(certs.get(server.senderId));
    assertEquals(server.senderId, message.getFromId());
    assertEquals("Payment of 10.00 approved", message.parseBody().entries.getValue().label.get());

    connection.sendDeliveryReport(message, 1, new byte[0]);
    DeliveryReport report = server.reports.poll(20, TimeUnit.SECONDS);
    assertNotNull(report);
    // The report the server gets names the message id that sendAlert returned.
    assertEquals(id, report.getMsgId().raw);
    await("reportAck");
    connection.disconnect();
  }
}
