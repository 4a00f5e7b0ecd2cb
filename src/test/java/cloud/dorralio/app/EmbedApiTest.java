/*
 * Exercises both versions of the embed API in one sequence: first the parameter checks and the
 * refusals before setup, then setup starts that open the welcome page. After
 * MainWindowTest.configuredWithBank completes setup, it covers the already-set-up refusals, app
 * launches and push forwarding. The later checks depend on that setup, so the steps cannot be
 * reordered.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.dorralio.app.embedapi.v1.SetupInfo;

import unnamed.RemoteMessage;
import unnamed.Settings2;

/**
 * The embed API as an app that embeds this one calls it in-process, before and after setup (one
 * test: the setup state is process-wide).
 */
@RunWith(RobolectricTestRunner.class)
public class EmbedApiTest
{
  @Test
  public void setupOnceWithParametersCheckedThenLaunchTheAppAndPassOnPushEvents() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    RemoteMessage push = new RemoteMessage(new Bundle());

    assertFalse(cloud.dorralio.app.embedapi.v1.API.isAppSetupComplete());
    assertFalse(cloud.dorralio.app.embedapi.v2.API.isAppSetupComplete());
    // Each of these four application ids is refused by v2 with InvalidPassedParameterException;
    // fail runs only if one is accepted.
    for (String id : new String[] {null, " ", "1host.app", "host"}) {
      try {
        cloud.dorralio.app.embedapi.v2.API.startSetup(host, "5550100123", id);
        fail("accepted application id " + id);
      } catch (cloud.dorralio.app.embedapi.v2.InvalidPassedParameterException expected) {
      }
    }
    try {
      // A null host activity is refused by both versions, even with a valid id or a default
      // SetupInfo.
      cloud.dorralio.app.embedapi.v2.API.startSetup(null, "5550100123", "com.example.host");
      fail();
    } catch (cloud.dorralio.app.embedapi.v2.InvalidPassedParameterException expected) {
    }
    try {
      cloud.dorralio.app.embedapi.v1.API.startSetup(null, new SetupInfo());
      fail();
    } catch (cloud.dorralio.app.embedapi.v1.InvalidPassedParameterException expected) {
    }
    // Launching before setup is refused by both versions, and the check that follows confirms none
    // of the refused calls started an activity.
    try {
      cloud.dorralio.app.embedapi.v1.API.launchApp(host, 1);
      fail();
    } catch (cloud.dorralio.app.embedapi.v1.InvalidSetupException expected) {
    }
    try {
      cloud.dorralio.app.embedapi.v2.API.launchApp(host, 1, "com.example.host");
      fail();
    } catch (cloud.dorralio.app.embedapi.v2.InvalidSetupException expected) {
    }
    assertNull(shadowOf(host).getNextStartedActivity());

    // A SetupInfo with only the phone number set is enough for v1; the welcome page receives the
    // number under embed_PhoneNumber in the aropa bundle.
    SetupInfo info = new SetupInfo();
    info.HandsetPhoneNumber = "5550100123";
    cloud.dorralio.app.embedapi.v1.API.startSetup(host, info);
    Intent welcome = shadowOf(host).getNextStartedActivity();
    assertEquals(RGWelcomePage.class.getName(), welcome.getComponent().getClassName());
    assertEquals("5550100123", welcome.getBundleExtra("aropa").getString("embed_PhoneNumber"));
    // Until setup completes, a second start is still accepted, here through v2 with a valid host
    // id.
    cloud.dorralio.app.embedapi.v2.API.startSetup(host, "5550100124", "com.example.host");
    assertEquals("5550100124", shadowOf(host).getNextStartedActivity().getBundleExtra("aropa").getString("embed_PhoneNumber"));
    // Before setup a forwarded push starts no service, while a new token is stored at once.
    cloud.dorralio.app.embedapi.v1.API.onChainedMessageReceived(push);
    assertNull(shadowOf(app).getNextStartedService());
    cloud.dorralio.app.embedapi.v2.API.onChainedNewToken("token-1");
    assertEquals("token-1", Settings2.pushToken.get());

    MainWindowTest.configuredWithBank();
    assertTrue(cloud.dorralio.app.embedapi.v1.API.isAppSetupComplete());
    assertTrue(cloud.dorralio.app.embedapi.v2.API.isAppSetupComplete());
    try {
      cloud.dorralio.app.embedapi.v1.API.startSetup(host, info);
      fail();
    } catch (cloud.dorralio.app.embedapi.v1.AlreadySetupException expected) {
    }
    try {
      cloud.dorralio.app.embedapi.v2.API.startSetup(host, "5550100123", "com.example.host");
      fail();
    } catch (cloud.dorralio.app.embedapi.v2.AlreadySetupException expected) {
    }
    // After setup, launchApp starts AropaService and opens CustomMainWindow from the host.
    cloud.dorralio.app.embedapi.v1.API.launchApp(host, 1);
    assertEquals(AropaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertEquals(CustomMainWindow.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    cloud.dorralio.app.embedapi.v2.API.launchApp(host, 2, "com.example.host");
    assertEquals(CustomMainWindow.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    // Clearing the started services first ensures the service found next was started by the push,
    // not by the launches above.
    shadowOf(app).clearStartedServices();
    cloud.dorralio.app.embedapi.v2.API.onChainedMessageReceived(push);
    assertEquals(AropaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    // Either version's token call overwrites the stored push token.
    cloud.dorralio.app.embedapi.v1.API.onChainedNewToken("token-2");
    assertEquals("token-2", Settings2.pushToken.get());
  }
}
