/*
 * Runs the app's PIN paths: choosing a level and PIN during signup, starting a configured app with
 * and without a PIN, and the lock that returns after idle time. configure leaves the app signed up
 * without walking the signup pages, and enterPin fills in and submits the lock page. Later tests
 * can then start from StartPage or from an already open page.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cloud.dorralio.app.utils.common.PinLockoutActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.Communicator;
import unnamed.MessageStore;
import unnamed.ScreenLockManager;
import unnamed.SecurityLevel;
import unnamed.SecurityManager;
import unnamed.Settings2;

/**
 * The PIN chosen at signup, where a configured app starts, and the PIN page that guards it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLockTest
{
  /** A signed-up app, as the signup pages leave it: key sealed under the PIN, database created. */
  static void configure(SecurityLevel level, String pin)
  {
    Communicator.init(RuntimeEnvironment.getApplication());
    // Resets state left by an earlier configure, then stores the PIN and confirms the signup with
    // the same level and PIN.
    AppMain.getInstance().appState.reset();
    AppMain.getInstance().getOrCreateSignupManager().storePin(level, pin);
    AppMain.getInstance().getSignupManager().confirmSignup(level, pin);
  }

  static void enterPin(PinLockoutActivity page, String pin)
  {
    ((EditText) page.findViewById(R.id.pinlockout_et_pin)).setText(pin);
    // The unlock button checks the entered text; a wrong PIN leaves the page open with its error
    // shown.
    page.findViewById(R.id.pinlockout_btn_unlock).performClick();
  }

  @Test
  public void theSecurityLevelPageLeadsToPinCreationWhichRefusesAMismatch() throws Exception
  {
    // Creates the signup manager before the level page opens, as the signup flow would.
    AppMain.getInstance().getOrCreateSignupManager();
    RGSecurityLevelPage level = Robolectric.buildActivity(RGSecurityLevelPage.class).setup().get();
    level.findViewById(R.id.rgsecuritylevelpage_radioButton_high).performClick();
    level.findViewById(R.id.rgsecuritylevelpage_btn_next).performClick();

    RGEnterPinPage pin = Screens.next(RGEnterPinPage.class);
    EditText first = pin.findViewById(R.id.rgenterpinpage_et_password);
    EditText second = pin.findViewById(R.id.rgenterpinpage_et_password_confirm);
    first.setText("2468");
    second.setText("2469");
    // getpassword is called directly with a null view; mismatched entries put the mismatch text in
    // the instruction and keep the page open.
    pin.getpassword(null);
    assertEquals(pin.getString(R.string.cla_RGEnterPin_password_mismatch), ((TextView) pin.findViewById(R.id.rgenterpinpage_tv_instruction)).getText().toString());
    assertFalse(pin.isFinishing());
    first.setText("2468");
    second.setText("2468");
    pin.getpassword(null);
    assertTrue(pin.isFinishing());

    // A match finishes the page and starts SIM verification with the PIN as passwordkey and
    // DBKeyRequiresServer set, and the stored database key decrypts with that PIN.
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(RGVerifySIMSMSPage.class.getName(), next.getComponent().getClassName());
    Bundle extras = next.getBundleExtra("aropa");
    assertEquals("2468", extras.getString("passwordkey"));
    assertTrue(extras.getBoolean("DBKeyRequiresServer"));
    assertEquals(SecurityLevel.high, Settings2.securityLevel.get());
    assertNotNull(SecurityManager.decryptKey(Settings2.dbCrypto.get(), "2468"));
  }

  @Test
  public void aConfiguredAppWithoutPinOpensTheMainWindowAndService() throws Exception
  {
    configure(SecurityLevel.low, "");
    Robolectric.buildActivity(StartPage.class).setup();
    // With no PIN, StartPage starts AropaService and opens the main window with no lock page in
    // between.
    assertEquals(AropaService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    Screens.next(CustomMainWindow.class);
  }

  @Test
  public void afterARestartAMediumLevelAppAsksForThePinBeforeTheMainWindow() throws Exception
  {
    configure(SecurityLevel.medium, "1234");
    // a restart: AppMain makes a new SecurityManager, with no key in memory
    ReflectionHelpers.setField(AppMain.getInstance(), "controller", new SecurityManager());
    Robolectric.buildActivity(StartPage.class).setup();
    // With no key in memory, StartPage sends the app to the lock page, and the right PIN opens the
    // main window.
    enterPin(Screens.next(PinLockoutActivity.class), "1234");
    Screens.next(CustomMainWindow.class);
  }

  @Test
  public void theLockReturnsAfterTheIdleTimeAndThePinPageOpensTheRequestedPage() throws Exception
  {
    configure(SecurityLevel.medium, "1234");
    // the idle time (seconds) is kept with the database settings
    MessageStore.putSetting("lockoutTime", "1");
    Settings2.loadAll();
    ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
    settings.pause().stop();
    // Sleeping 1100 ms exceeds the 1-second limit, so resuming the settings page brings up the
    // lock page.
    Thread.sleep(1100);
    settings.restart().resume();
    assertFalse(Screens.next(PinLockoutActivity.class).isFinishing());

    // Opening a page through ScreenLockManager also goes through the lock page, which opens
    // Se_about only after the right PIN.
    ScreenLockManager.launchActivity(settings.get(), Se_about.class);
    PinLockoutActivity pin = Screens.next(PinLockoutActivity.class);
    TextView error = pin.findViewById(R.id.pinlockout_tv_wrongpin_msg);
    enterPin(pin, "4321");
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals(pin.getString(R.string.cla_pinlockout_wrong_pin_try_again), error.getText().toString());
    assertFalse(pin.isFinishing());
    enterPin(pin, "1234");
    assertTrue(pin.isFinishing());
    Screens.next(Se_about.class);
  }
}
