/*
 * Robolectric tests of the SMS code receiver, the SIM number lookup and the push service.
 * VerificationSMSBroadcastReceiver2 is fed hand-built SMS_RETRIEVED Intents and must pass on a
 * code only from a successful status with a well-formed "APP-AUTH-CODE-" body. AropaFCMService
 * starts AropaService on a push only when the authentication type is "none". A push token is kept
 * in Settings2 even before there is any connection. After signup and login it reaches the
 * StandInServer, as does a second token passed in through API.onChainedNewToken.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cloud.dorralio.app.embedapi.v2.API;

import unnamed.CertId;
import unnamed.Communicator;
import unnamed.RemoteMessage;
import unnamed.Settings2;
import unnamed.StandInServer;

/**
 * The SMS code and SIM numbers for the verify page, push messages and push tokens. Conscrypt is
 * off: Robolectric puts it back first before each test, ahead of the "SC" provider the app
 * installs once per process, and its EC parameters then break the stand-in's TLS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushAndSmsTest
{
  /**
   * Builds the Intent in the shape Play Services uses: a Status with the given code and the
   * message body under their extras keys.
   */
  static Intent retrieved(int status, String message)
  {
    Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
    Bundle extras = new Bundle();
    extras.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(status));
    extras.putString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
    return sms.putExtras(extras);
  }

  @Test
  public void noCodeReachesThePageFromAFailedOrCodelessSmsAndNoSimNumberWithoutPermission()
  {
    Application app = RuntimeEnvironment.getApplication();
    List<String> codes = new ArrayList<>();
    // The anonymous page only records each code it is handed.
    VerificationSMSBroadcastReceiver2 receiver = new VerificationSMSBroadcastReceiver2(new RGVerifySIMSMSPage() {
      public void onVerificationCodeReceived(String code) { codes.add(code); }
    });
    // None of the first three yields a code. The first has a non-zero status, the second lacks the
    // "APP-AUTH-CODE-" prefix, and the third has no "." after the digits. Only the well-formed
    // fourth gives "123456".
    receiver.onReceive(app, retrieved(15, "Your code is APP-AUTH-CODE-123456."));
    receiver.onReceive(app, retrieved(0, "Your code is 123456."));
    receiver.onReceive(app, retrieved(0, "Your code is APP-AUTH-CODE-123456 today"));
    assertTrue(codes.isEmpty());
    receiver.onReceive(app, retrieved(0, "Your code is APP-AUTH-CODE-123456."));
    assertEquals(List.of("123456"), codes);

    // With no phone permission granted, the SIM numbers join to an empty string.
    assertEquals("", VerificationSMSBroadcastReceiver2.joinSimNumbers(app));
  }

  @Test
  public void aPushMessageStartsTheServiceOnlyWhenNoPinIsNeeded()
  {
    Application app = RuntimeEnvironment.getApplication();
    // With authenticationType "pin", a push starts no service; with "none" it starts AropaService.
    Settings2.authenticationType.set("pin");
    new AropaFCMService().onMessageReceived(new RemoteMessage(new Bundle()));
    assertNull(shadowOf(app).getNextStartedService());

    Settings2.authenticationType.set("none");
    new AropaFCMService().onMessageReceived(new RemoteMessage(new Bundle()));
    assertEquals(AropaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void aNewTokenIsKeptAndReachesTheServerOnceLoggedIn() throws Exception
  {
    StandInServer server = Screens.server();
    // The first token comes before there is any connection.
    new AropaFCMService().onNewToken("token-1");
    // The token is stored before any connection exists, and it is sent only after authentication.
    assertEquals("token-1", Settings2.pushToken.get());
    CertId ours = CommunicatorTest.signUp(server);
    CommunicatorTest.startService();
    CommunicatorTest.await("authenticated");
    Screens.idleUntil(() -> "token-1".equals(server.tokens.get(ours)));

    // A token handed in through the API is stored the same way and reaches the server over the
    // live connection.
    API.onChainedNewToken("token-2");
    assertEquals("token-2", Settings2.pushToken.get());
    Screens.idleUntil(() -> "token-2".equals(server.tokens.get(ours)));
    // Shuts down the connection this test started.
    Communicator.shutdown();
  }
}
