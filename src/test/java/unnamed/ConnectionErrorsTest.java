package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * What the state machine refuses: a welcome that lacks a field, and a login signed with a key
 * that is not its certificate's. Uses ServerConnectionTest's store and signup.
 */
public class ConnectionErrorsTest
{
  @Test
  public void anIncompleteWelcomeIsNotTakenAndALoginWithAnotherKeyIsRefused() throws Exception
  {
    // Called before any certificate is built or hashed, as in the other suites.
    CertificateHasher.init(null);
    ServerConnectionTest helper = new ServerConnectionTest();

    // No server listens yet: the driver's connects fail and the test hands over what it would.
    ServerConnection signup = new ServerConnection(helper.store);
    signup.startSignup("+15550100", "en-US", "dorralio", "android-id", "sims", "3.6.8");
    signup.onOpened();
    ServerInfoPacket welcome = new ServerInfoPacket();
    welcome.version.value = 1;
    welcome.version.present = true;
    welcome.cookie.set(new byte[32]);
    welcome.pubkey.set(new byte[32]);
    welcome.certHash.set(new byte[64]);
    signup.onBytesReceived(welcome.encode());
    // This welcome has no nsecTime, so it must not move the signup to STARTED.
    assertNotEquals(SignupState.STARTED, signup.getSignupState());
    // The time is in nanoseconds: milliseconds times 1,000,000.
    welcome.nsecTime.set(System.currentTimeMillis() * 1000000L);
    signup.onBytesReceived(welcome.encode());
    assertEquals(SignupState.STARTED, signup.getSignupState());
    signup.disconnect();

    // Set on the static field, because helper.signedUp() reads the SMS codes from
    // ServerConnectionTest.server.
    ServerConnectionTest.server = new StandInServer(443);
    try {
      helper.signedUp();
      Certificate.CertificateBuilder key = new Certificate.CertificateBuilder(HexCodec.decodeToBytes(helper.settings.get("mycert")));
      // Keeps the issued certificate but swaps in a fresh private key, so the login's signature
      // cannot match the certificate's public key.
      key.setPrivateKey(Certificate.CertificateBuilder.generate().getRawPrivate());
      helper.settings.put("mycert", HexCodec.toHex(key.encode()));

      BlockingQueue<Integer> refused = new LinkedBlockingQueue<>();
      ServerConnection login = new ServerConnection(helper.store);
      login.setCallbacks(new AropaCallbacks.DefaultCallbacks() {
        public void onAuthError(int code, String text) { refused.add(code); }
      });
      login.login("dorralio", "android-id", "3.6.8");
      // poll gives null after 20 seconds, which fails this assert instead of hanging.
      assertEquals(Integer.valueOf(ErrorCodes.AUTH_FAILED.code), refused.poll(20, TimeUnit.SECONDS));
      assertFalse(login.isSignedIn());
      // a refused login may be tried again
      login.login("dorralio", "android-id", "3.6.8");
      assertEquals(Integer.valueOf(ErrorCodes.AUTH_FAILED.code), refused.poll(20, TimeUnit.SECONDS));
      login.disconnect();
    } finally {
      // Closed in finally so that port 443 is free for the next suite.
      ServerConnectionTest.server.close();
    }
  }
}
