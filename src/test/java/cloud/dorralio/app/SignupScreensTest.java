package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.SecurityLevel;
import unnamed.Settings2;
import unnamed.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignupScreensTest
{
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
    StandInServer server = Screens.server();
    Robolectric.buildActivity(StartPage.class).setup();
    RGWelcomePage welcome = Screens.next(RGWelcomePage.class);
    welcome.goToQuestionsPage(null);

    RGProfileInfoPage profile = Screens.next(RGProfileInfoPage.class);
    Spinner country = profile.findViewById(R.id.questionfragment_spinner_country);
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
    String code = server.codes.poll(20, TimeUnit.SECONDS);
    retrievedSms("Your code is APP-AUTH-CODE-12X.");
    retrievedSms("Your code is APP-AUTH-CODE-" + code + ". Welcome");

    RGConfirm confirm = Screens.next(RGConfirm.class);
    assertTrue(Settings2.configured.get());
    assertEquals("none", Settings2.authenticationType.get());
    assertEquals(SecurityLevel.low, Settings2.securityLevel.get());
    confirm.onAgreed(null);
    Screens.next(StartPage.class);
  }
}
