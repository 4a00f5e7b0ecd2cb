/*
 * Robolectric tests of the page where the SMS code is typed by hand. Each test starts a signup
 * through Screens.smsPage, takes the server's code, then advances the paused clock 21 s so the SMS
 * page's timeout opens RGVerifySimEntryPage. The first test types a wrong code, gets the
 * BAD_AUTH_CODE error page, retries with the same phone number and completes configuration with
 * the right code. The second test clears the server's signups so that any code fails. The entry
 * page must then stay open with its controls re-enabled and the NONEXISTENT_SIGNUP_REQUEST message
 * shown.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ErrorCodes;
import unnamed.ErrorMessages;
import unnamed.Settings2;

/**
 * The SMS code typed by hand when no SMS comes, checked by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualCodeEntryTest
{
  @Test
  public void aCodeTypedByHandIsCheckedByTheServerAndAWrongOneRefused() throws Exception
  {
    Screens.server();
    // Screens.code waits for the server's code and for the page to reach its waiting state before
    // the clock is advanced.
    RGVerifySIMSMSPage sms = Screens.smsPage("15550100123");
    String code = Screens.code(sms);
    // no SMS comes: the page's timeout sends the user to manual entry
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

    // A leading "9" makes the typed code wrong; for example 123456 becomes 9123456.
    RGVerifySimEntryPage entry = Screens.next(RGVerifySimEntryPage.class);
    ((EditText) entry.findViewById(R.id.rgverifysimentrypage_et_authcode)).setText("9" + code);
    entry.findViewById(R.id.rgverifysimentrypage_btn_next).performClick();
    // The server's refusal leads to the error page, and the app stays unconfigured.
    RG_DisplayErrorActivity error = Screens.next(RG_DisplayErrorActivity.class);
    assertEquals(ErrorMessages.getMessage(ErrorCodes.BAD_AUTH_CODE.code), ((TextView) error.findViewById(R.id.displayerroractivity_tv_erro_info)).getText().toString());
    assertFalse(Settings2.configured.get());

    // Retry reopens the entry page with the same number in its "aropa" bundle.
    error.findViewById(R.id.displayerroractivity_btn_error_page_retry).performClick();
    entry = Screens.next(RGVerifySimEntryPage.class);
    assertEquals("15550100123", entry.getIntent().getBundleExtra("aropa").getString("PhoneNumber"));
    ((EditText) entry.findViewById(R.id.rgverifysimentrypage_et_authcode)).setText(code);
    entry.findViewById(R.id.rgverifysimentrypage_btn_next).performClick();
    // Agreeing on the confirm page is what sets configured.
    Screens.next(RGConfirm.class).onAgreed(null);
    assertTrue(Settings2.configured.get());
  }

  @Test
  public void aCodeTheServerCannotMatchLeavesTheEntryOpenForAnotherTry() throws Exception
  {
    Screens.server();
    // The code is taken off the server's queue but not used; the call also waits until the page is
    // in its waiting state.
    Screens.code(Screens.smsPage("15550100124"));
    // the server forgets the signup, so the typed code matches no request
    ReflectionHelpers.<Map<?, ?>>getField(Screens.server(), "signups").clear();
    // 21 s runs past the page's 20 s timeout.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

    RGVerifySimEntryPage entry = Screens.next(RGVerifySimEntryPage.class);
    ((EditText) entry.findViewById(R.id.rgverifysimentrypage_et_authcode)).setText("123456");
    entry.findViewById(R.id.rgverifysimentrypage_btn_next).performClick();
    // Polled because the server's answer arrives on the connection's threads. The re-enabled
    // button marks that the answer has been handled.
    Screens.idleUntil(() -> entry.findViewById(R.id.rgverifysimentrypage_btn_next).isEnabled());
    assertTrue(entry.findViewById(R.id.rgverifysimentrypage_et_authcode).isEnabled());
    assertEquals(View.GONE, entry.findViewById(R.id.rgverifysimentrypage_tv_progressbar).getVisibility());
    assertEquals(ErrorMessages.getMessage(ErrorCodes.NONEXISTENT_SIGNUP_REQUEST.code), ((TextView) entry.findViewById(R.id.rgverifysimentrypage_tv_message)).getText().toString());
    assertFalse(entry.isFinishing());
  }
}
