package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as its host starts it: the launcher activity with AppMain as the application, with the
 * stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
  @Test
  public void anUnconfiguredAppStartsAtTheWelcomePage() throws Exception
  {
    // Screens.server() is called before the launcher activity is built.
    Screens.server();
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.buildActivity(StartPage.class).setup();
    // StartPage hands off to another activity. The first activity it starts shows where an
    // unconfigured app lands.
    Intent next = shadowOf(app).getNextStartedActivity();
    // This line is for the test log only. The assertion below is what decides the result.
    System.out.println("The app started " + AppMain.getInstance().getClass().getSimpleName() + " and reached " + next.getComponent().getShortClassName());
    assertEquals(RGWelcomePage.class.getName(), next.getComponent().getClassName());
  }
}
