/*
 * Opens error, help and stand-alone pages as another page or the system would, then checks what
 * each shows and where its buttons lead. Pages started from a page are taken either as bare
 * intents through nextStarted or as built activities through Screens.next. The boot tests send the
 * broadcast through boot so the receiver has run before the assertions.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cloud.dorralio.app.bankmenu.Balance;
import cloud.dorralio.app.bankmenu.BalanceShow;
import cloud.dorralio.app.utils.common.PinLockoutActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.ErrorMessages;
import unnamed.SecurityLevel;
import unnamed.Settings2;

/**
 * The error and help pages, the boot receiver and the pages that stand alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorAndHelpPagesTest
{
  /**
   * Takes the next intent the application was asked to start without building the activity, for
   * checking extras only.
   */
  static Intent nextStarted()
  {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void errorPagesShowTheMessageRetryTheCallingPageAndOpenHelp() throws Exception
  {
    Bundle extras = new Bundle();
    extras.putInt("securityLevel", SecurityLevel.medium.getCode());
    // The calling PIN page carries the medium level in its aropa bundle, which the retry button
    // must pass on to the page it reopens.
    RGEnterPinPage caller = Robolectric.buildActivity(RGEnterPinPage.class, new Intent().putExtra("aropa", extras)).setup().get();
    // The true flag picks the RG error page, whose retry works; with false, launchByCode gives the
    // plain page with retry disabled.
    ActivityLauncher.launchErrorPage(caller, 1001, true);
    RG_DisplayErrorActivity error = Screens.next(RG_DisplayErrorActivity.class);
    assertEquals(ErrorMessages.getMessage(1001), ((TextView) error.findViewById(R.id.displayerroractivity_tv_erro_info)).getText().toString());
    error.findViewById(R.id.displayerroractivity_btn_error_page_help).performClick();
    assertEquals(1001, nextStarted().getBundleExtra("aropa").getInt("helpCode"));
    // Retry finishes the error page and starts RGEnterPinPage again with the caller's security
    // level.
    error.findViewById(R.id.displayerroractivity_btn_error_page_retry).performClick();
    assertTrue(error.isFinishing());
    assertEquals(SecurityLevel.medium.getCode(), Screens.next(RGEnterPinPage.class).getIntent().getBundleExtra("aropa").getInt("securityLevel"));

    ActivityLauncher.launchByCode(caller, 1003, false);
    DisplayErrorActivity plain = Screens.next(DisplayErrorActivity.class);
    assertEquals(ErrorMessages.getMessage(1003), ((TextView) plain.findViewById(R.id.displayerroractivity_tv_erro_info)).getText().toString());
    assertFalse(plain.findViewById(R.id.displayerroractivity_btn_error_page_retry).isEnabled());
    plain.findViewById(R.id.displayerroractivity_btn_error_page_help).performClick();
    assertEquals(1003, Screens.next(DisplayHelpActivity.class).getIntent().getBundleExtra("aropa").getInt("helpCode"));
  }

  @Test
  public void theHelpPageLoadsItsUrlOnlineAndSaysSoOffline()
  {
    DisplayHelpActivity online = Robolectric.buildActivity(DisplayHelpActivity.class, DisplayHelpActivity.createIntent(RuntimeEnvironment.getApplication(), 7001)).setup().get();
    // With the default network the help page loads the URL ErrorMessages gives for its code.
    assertEquals(ErrorMessages.getHelpUrl(7001), shadowOf((WebView) online.findViewById(R.id.displayhelpactivity_webview)).getLastLoadedUrl());

    ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the page skip loading and show the no-internet dialog, whose
    // positive button finishes it.
    shadowOf(network).setActiveNetworkInfo(null);
    DisplayHelpActivity offline = Robolectric.buildActivity(DisplayHelpActivity.class, DisplayHelpActivity.createIntent(RuntimeEnvironment.getApplication(), 7002)).setup().get();
    assertNull(shadowOf((WebView) offline.findViewById(R.id.displayhelpactivity_webview)).getLastLoadedUrl());
    assertEquals(offline.getString(R.string.cla_DisplayHelpActivity_noinet_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    SettingsScreensTest.press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(offline.isFinishing());
  }

  static void boot()
  {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Idling the main looper delivers the broadcast, so the boot receiver has acted before the
    // caller checks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theBootReceiverStartsTheServiceOnlyWithoutPin()
  {
    // A configured app with an empty PIN: on boot the receiver starts AropaService.
    LaunchAndLockTest.configure(SecurityLevel.low, "");
    boot();
    assertEquals(AropaService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

    // Switching the authentication type to pin makes the receiver open PinLockoutActivity instead
    // of starting the service.
    Settings2.authenticationType.set("pin");
    boot();
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    assertEquals(PinLockoutActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void theStandAlonePagesOpenAndClose()
  {
    LaunchAndLockTest.configure(SecurityLevel.low, "");
    NoSubInfoActivity none = Robolectric.buildActivity(NoSubInfoActivity.class).setup().get();
    assertEquals("No Messages", none.getSupportActionBar().getTitle());
    none.onBackPressed();
    assertTrue(none.isFinishing());

    ApproveTransactionActivity approve = Robolectric.buildActivity(ApproveTransactionActivity.class).setup().get();
    ((ViewGroup) ((ViewGroup) approve.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
    assertTrue(approve.isFinishing());

    Balance balance = Robolectric.buildActivity(Balance.class).setup().get();
    balance.findViewById(R.id.questionfragment_btn_next).performClick();
    assertTrue(balance.isFinishing());

    // BalanceShow reads the same aropa bundle that DisplayHelpActivity.createIntent builds, so it
    // loads the help URL for code 7001.
    Intent show = new Intent().putExtra("aropa", DisplayHelpActivity.createIntent(RuntimeEnvironment.getApplication(), 7001).getBundleExtra("aropa"));
    BalanceShow shown = Robolectric.buildActivity(BalanceShow.class, show).setup().get();
    assertEquals(ErrorMessages.getHelpUrl(7001), shadowOf((WebView) shown.findViewById(R.id.displayhelpactivity_webview)).getLastLoadedUrl());
    shown.onBackPressed();
    assertTrue(shown.isFinishing());
  }
}
