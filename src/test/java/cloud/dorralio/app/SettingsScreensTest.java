/*
 * Robolectric tests of the settings hub and the pages it opens. Each test configures the app
 * through LaunchAndLockTest.configure, builds a page and clicks its views. The helpers click and
 * press read what a row started or press a button on the latest dialog. The hub test maps rows to
 * the Intents they start and toggles two dialog-backed settings, checking both Settings2 and the
 * summary text. The security test moves from medium to high and, across a recreated screen, checks
 * that the PIN page refuses a wrong old PIN and a too-short new PIN. After the move, only the new
 * PIN unlocks. The ringtone test fakes an older SDK to reach the level dialog. The about test
 * checks the version strings and the state shown before any login.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.RingtoneLevel;
import unnamed.SecurityLevel;
import unnamed.SecurityManager;
import unnamed.Settings2;

/**
 * The settings hub and the pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
  /**
   * Returns the Intent the row started, or null when the row opened a dialog instead.
   */
  static Intent click(ViewGroup rows, int row)
  {
    rows.getChildAt(row).performClick();
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  static void press(int button)
  {
    // Presses a button on the newest dialog, then idles so the work its handler posts runs.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theHubRowsOpenTheirPagesAndItsDialogsChangeTheirSettings()
  {
    LaunchAndLockTest.configure(SecurityLevel.low, "");
    SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
    // The rows are found through the nesting of the content view, so these child indexes depend on
    // the layout.
    ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    // Rows map to pages: 0 ringtone, 1 security, 4 the blocked list (categoryList set to the block
    // code), 5 about, and 6 and 7 help pages with codes 7001 and 7002.
    assertEquals(Se_ringtone.class.getName(), click(rows, 0).getComponent().getClassName());
    assertEquals(Se_security.class.getName(), click(rows, 1).getComponent().getClassName());
    assertEquals(MsgCategory.block.getCodeString(), click(rows, 4).getBundleExtra("aropa").getString("categoryList"));
    assertEquals(Se_about.class.getName(), click(rows, 5).getComponent().getClassName());
    assertEquals(7001, click(rows, 6).getBundleExtra("aropa").getInt("helpCode"));
    assertEquals(7002, click(rows, 7).getBundleExtra("aropa").getInt("helpCode"));

    // Row 2 opens a dialog whose negative button turns always-show off and updates the summary.
    click(rows, 2);
    press(AlertDialog.BUTTON_NEGATIVE);
    assertFalse(Settings2.notificonAlwaysShow.get());
    assertEquals("Shows icon on new messages", ((TextView) hub.findViewById(R.id.setting2_notificon_summary)).getText().toString());

    TextView diagnostics = hub.findViewById(R.id.setting2_diagnostic_summary);
    // Row 3 flips diagnostics on each positive press: the first press turns it on, the second
    // turns it off.
    click(rows, 3);
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(Settings2.diagnosticsActive.get());
    assertEquals("Diagnostics Active", diagnostics.getText().toString());
    click(rows, 3);
    press(AlertDialog.BUTTON_POSITIVE);
    assertFalse(Settings2.diagnosticsActive.get());
    assertEquals("Diagnostics Not Running", diagnostics.getText().toString());
  }

  @Test
  public void aNewSecurityLevelNeedsTheOldPinAndSealsTheKeyUnderTheNewOne()
  {
    // Starts at medium with PIN 1234. Choosing high and pressing next starts the PIN page for a
    // result.
    LaunchAndLockTest.configure(SecurityLevel.medium, "1234");
    ActivityController<Se_security> security = Robolectric.buildActivity(Se_security.class).setup();
    Se_security page = security.get();
    page.findViewById(R.id.se_security_radioButton_high).performClick();
    page.findViewById(R.id.se_securitylevelpage_btn_next).performClick();
    Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
    // the screen is recreated, as on rotation, while the PIN page is open
    page = security.recreate().get();

    // The PIN page is built from the very Intent the security page sent, so its result can be
    // delivered back.
    Se_enterpinpage pins = Robolectric.buildActivity(Se_enterpinpage.class, request).setup().get();
    EditText old = pins.findViewById(R.id.seenterpinpage_et_old_password);
    EditText fresh = pins.findViewById(R.id.seenterpinpage_et_new_password);
    EditText confirm = pins.findViewById(R.id.seenterpinpage_et_new_password_confirm);
    // A wrong old PIN shows the retry message and keeps the page open.
    old.setText("4321");
    fresh.setText("5678");
    confirm.setText("5678");
    pins.findViewById(R.id.se_enterpinpage_btn_next).performClick();
    assertEquals(pins.getString(R.string.cla_se_enterpinpage_old_password_wrong_try_again),
        ((TextView) pins.findViewById(R.id.seenterpinpage_tv_oldpass_instruction)).getText().toString());
    assertFalse(pins.isFinishing());

    old.setText("1234");
    // A two-digit new PIN is refused as invalid.
    fresh.setText("56");
    confirm.setText("56");
    pins.findViewById(R.id.se_enterpinpage_btn_next).performClick();
    assertEquals(pins.getString(R.string.cla_RGEnterPin_password_invalid),
        ((TextView) pins.findViewById(R.id.seenterpinpage_tv_instruction)).getText().toString());

    old.setText("1234");
    fresh.setText("5678");
    confirm.setText("5678");
    pins.findViewById(R.id.se_enterpinpage_btn_next).performClick();
    // The result goes to the recreated page, which finishes and saves the high level.
    assertEquals(Activity.RESULT_OK, shadowOf(pins).getResultCode());
    shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(pins).getResultIntent());
    assertTrue(page.isFinishing());
    assertEquals(SecurityLevel.high, Settings2.securityLevel.get());
    // A fresh SecurityManager, as after a restart, accepts only the new PIN.
    SecurityManager afterRestart = new SecurityManager();
    assertFalse(afterRestart.tryCode("1234"));
    assertTrue(afterRestart.tryCode("5678"));
  }

  @Test
  public void theRingtonePageOpensTheChannelOrSavesTheChosenLevel()
  {
    LaunchAndLockTest.configure(SecurityLevel.low, "");
    Se_ringtone page = Robolectric.buildActivity(Se_ringtone.class).setup().get();
    // At the runtime's SDK level, the promos row opens the system channel settings for
    // "dorralio_promo".
    page.findViewById(R.id.se_ringtone_promos).performClick();
    Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
    assertEquals("dorralio_promo", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));

    // below Android O the page asks for the level itself
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
    // SDK_INT is faked to 25. The finally resets it to 35 even if a step throws, since the static
    // field would otherwise stay changed for the rest of the run.
    try {
      page.findViewById(R.id.se_ringtone_alerts).performClick();
      // Item 1 is the choice the assertion below expects to be silent.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
      press(AlertDialog.BUTTON_POSITIVE);
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
    assertEquals(RingtoneLevel.silent, Settings2.alertsRingLevel.get());
    // The chosen level is also written to MessageStore under "defaultRingtone_alerts_level", in
    // its serialized form.
    assertEquals(Settings2.alertsRingLevel.serialize(), MessageStore.getSetting("defaultRingtone_alerts_level"));
  }

  @Test
  public void theAboutPageShowsTheVersionAndTheConnectionState() throws Exception
  {
    LaunchAndLockTest.configure(SecurityLevel.low, "");
    Se_about page = Robolectric.buildActivity(Se_about.class).setup().get();
    assertEquals("3.6.8", ((TextView) page.findViewById(R.id.se_abt_tv_version)).getText().toString());
    assertEquals("568", ((TextView) page.findViewById(R.id.se_abt_tv_buildnumber)).getText().toString());
    TextView state = page.findViewById(R.id.se_pinginfo);
    // Polled, because the text may be set after setup returns; before any login it reads
    // "never(Not logged in)".
    Screens.idleUntil(() -> "never(Not logged in)".equals(state.getText().toString()));
  }
}
