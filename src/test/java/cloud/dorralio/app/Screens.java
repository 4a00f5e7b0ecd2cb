package cloud.dorralio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CertificateHasher;
import unnamed.SecurityLevel;
import unnamed.StandInServer;

/**
 * Drives the screens as Robolectric runs them, against the stand-in server on this machine.
 */
class Screens
{
  /**
   * Made on the first call and kept for every later one.
   */
  private static StandInServer server;

  /** The stand-in on port 443, where the hosts file sends the app's server names. */
  static synchronized StandInServer server() throws Exception
  {
    if (server == null) {
      CertificateHasher.init(null);
      server = new StandInServer(443);
    }
    return server;
  }

  /** Runs the main looper until the condition holds, while the connection works on its threads. */
  static void idleUntil(BooleanSupplier condition) throws InterruptedException
  {
    boolean met = false;
    // The condition is checked before each idle; after 400 rounds of 50 ms, about 20 s, the wait
    // gives up and fails.
    for (int i = 0; i < 400 && !(met = condition.getAsBoolean()); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertTrue(met);
  }

  /** The SMS page as the profile page opens it for this number, at low security. */
  static RGVerifySIMSMSPage smsPage(String phoneNumber)
  {
    // Stores the low level and empty PIN before the page opens, as the profile page would.
    AppMain.getInstance().getOrCreateSignupManager().storePin(SecurityLevel.low, "");
    Bundle extras = new Bundle();
    extras.putString("PhoneNumber", phoneNumber);
    extras.putInt("securityLevel", SecurityLevel.low.getCode());
    return Robolectric.buildActivity(RGVerifySIMSMSPage.class, new Intent().putExtra("aropa", extras)).setup().get();
  }

  /** The code the stand-in sent "by SMS" for the page, once the page waits for it (state 2). */
  static String code(RGVerifySIMSMSPage page) throws InterruptedException
  {
    // Waits up to 20 s; the result is null if the server sent no code.
    String code = server.codes.poll(20, TimeUnit.SECONDS);
    // Returns only once the page waits for the code, so a broadcast the caller sends next finds it
    // listening.
    idleUntil(() -> (int) ReflectionHelpers.getField(page, "state") == 2);
    return code;
  }

  /** The activity the app started last, created and resumed. */
  static <T extends Activity> T next(Class<T> expected) throws InterruptedException
  {
    Intent[] intent = new Intent[1];
    // Each call consumes the next started intent, so calls take started activities in order; the
    // array carries the intent out of the lambda.
    idleUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    assertNotNull(intent[0].getComponent());
    if (!expected.getName().equals(intent[0].getComponent().getClassName())) {
      throw new AssertionError("started " + intent[0].getComponent().getClassName() + ", not " + expected.getName());
    }
    // Builds a fresh instance from that intent, created and resumed.
    return Robolectric.buildActivity(expected, intent[0]).setup().get();
  }
}
