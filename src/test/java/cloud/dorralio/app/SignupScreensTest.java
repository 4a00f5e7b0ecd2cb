/*
 * Robolectric tests of signup through the screens, fed by the StandInServer. The first test walks
 * from StartPage through the welcome and profile pages. On the profile page an empty number and
 * one with spaces are refused, while digits only pass. On the verify page a malformed SMS code is
 * ignored and the right one is accepted even with trailing text. Agreeing on the confirm page
 * configures the app at low security with no authentication. It then opens the profile page from
 * embed extras with a number that matches no country. The second test sends a wrong code by SMS,
 * gets the server's BAD_AUTH_CODE page, retries, and completes signup with a fresh code.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ErrorCodes;
import unnamed.ErrorMessages;
import unnamed.SecurityLevel;
import unnamed.Settings2;

@RunWith(RobolectricTestRunner.class)
public class SignupScreensTest
{
  /**
   * Broadcasts through the application, so whichever receiver the verify page registered gets it,
   * always with a success status of 0.
   */
  static void retrievedSms(String message)
  {
    Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
    Bundle extras = new Bundle();
    extras.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0));
    extras.putString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
    sms.putExtras(extras);
    RuntimeEnvironment.getApplication().sendBroadcast(sms);
  }

  @Test
  public void signupThroughTheScreensWithTheRetrievedSmsCode() throws Exception
  {
    Screens.server();
    // With the app unconfigured, StartPage goes on to the welcome page.
    Robolectric.buildActivity(StartPage.class).setup();
    RGWelcomePage welcome = Screens.next(RGWelcomePage.class);
    welcome.goToQuestionsPage(null);

    RGProfileInfoPage profile = Screens.next(RGProfileInfoPage.class);
    Spinner country = profile.findViewById(R.id.questionfragment_spinner_country);
    // Selects country index 18, then idles so the spinner's selection listener runs.
    country.setSelection(18);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    EditText phone = profile.findViewById(R.id.questionfragment_et_phoneno);
    TextView info = profile.findViewById(R.id.questionfragment_tv_info);
    profile.findViewById(R.id.questionfragment_btn_next).performClick();
    assertEquals(profile.getString(R.string.cla_rgprofileinfopage_invalid_phonenum), info.getText().toString());
    phone.setText("555 0100 123");
    profile.findViewById(R.id.questionfragment_btn_next).performClick();
    assertEquals(profile.getString(R.string.cla_rgprofileinfopage_invalid_phonenum), info.getText().toString());
    phone.setText("5550100123");
    profile.findViewById(R.id.questionfragment_btn_next).performClick();

    RGVerifySIMSMSPage verify = Screens.next(RGVerifySIMSMSPage.class);
    String code = Screens.code(verify);
    // "12X" has a letter, so no code is taken. The next message carries the real code and is
    // accepted despite " Welcome" after the ".".
    retrievedSms("Your code is APP-AUTH-CODE-12X.");
    retrievedSms("Your code is APP-AUTH-CODE-" + code + ". Welcome");

    RGConfirm confirm = Screens.next(RGConfirm.class);
    // Configuration waits until the user agrees.
    assertFalse(Settings2.configured.get());
    confirm.onAgreed(null);
    assertTrue(Settings2.configured.get());
    assertEquals("none", Settings2.authenticationType.get());
    assertEquals(SecurityLevel.low, Settings2.securityLevel.get());
    Screens.next(StartPage.class);

    // A number whose prefix matches no country leaves the country for the user to pick.
    Bundle unmatched = new Bundle();
    // Embed extras open the profile page directly. With no country matching "0123456", the number
    // field stays empty.
    unmatched.putBoolean("embed_showprofilepage", true);
    unmatched.putString("embed_PhoneNumber", "0123456");
    profile = Robolectric.buildActivity(RGProfileInfoPage.class, new Intent().putExtra("aropa", unmatched)).setup().get();
    assertEquals("", ((EditText) profile.findViewById(R.id.questionfragment_et_phoneno)).getText().toString());
  }

  @Test
  public void aRejectedSmsCodeShowsItsErrorAtOnceAndRetrySignsUpAgain() throws Exception
  {
    Screens.server();
    RGVerifySIMSMSPage sms = Screens.smsPage("34612345678");
    String code = Screens.code(sms);
    // A leading "9" makes the code wrong, so the server rejects it.
    retrievedSms("Your code is APP-AUTH-CODE-9" + code + ".");

    // the page's 20 s timeout stays on the paused clock: only the server's answer leads here
    RG_DisplayErrorActivity error = Screens.next(RG_DisplayErrorActivity.class);
    assertEquals(ErrorMessages.getMessage(ErrorCodes.BAD_AUTH_CODE.code), ((TextView) error.findViewById(R.id.displayerroractivity_tv_erro_info)).getText().toString());
    error.findViewById(R.id.displayerroractivity_btn_error_page_retry).performClick();

    // Retry restarts signup on a new SMS page, and the server sends a new code for it.
    RGVerifySIMSMSPage again = Screens.next(RGVerifySIMSMSPage.class);
    String newCode = Screens.code(again);
    assertNotNull(newCode);
    retrievedSms("Your code is APP-AUTH-CODE-" + newCode + ".");
    Screens.next(RGConfirm.class).onAgreed(null);
    assertTrue(Settings2.configured.get());
  }
}
