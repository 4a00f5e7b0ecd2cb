/*
 * Robolectric tests for CustomMainWindow. Each test seeds the message store straight through
 * MessageStore, builds the activity, and reads the action bar tabs, the ViewPager and each
 * category's ListView through its adapter. The first test also signs up against the StandInServer,
 * binds AropaService by hand and waits for an alert the server pushes to reach the alerts page.
 * The second drives a tap, two long presses, a confirm dialog and two menu items, and checks the
 * Intents they start. configuredWithBank runs first in both tests, so the signup state and both
 * certificates exist before the window is built.
 */
package cloud.dorralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.AlertListFragment;
import unnamed.AropaCallbacks;
import unnamed.ByteWriter;
import unnamed.CertId;
import unnamed.Certificate;
import unnamed.ChatWindowFragment;
import unnamed.Communicator;
import unnamed.InMsg;
import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.SecurityLevel;
import unnamed.StandInServer;

/**
 * The main window: a tab and page per category, each listing its senders, and what a tap, a long
 * press and the menu open. Messages are stored as the service stores them. Native graphics decode
 * and draw the senders' logos as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWindowTest
{
  /**
   * Fixed certificate ids, used only as given: ME is the recipient of the seeded messages and BANK
   * their sender. BANK's getSubOnlyId is the value the chat and details Intents must carry.
   */
  static final CertId ME = new CertId((1L << 58) | (5L << 23));
  static final CertId BANK = new CertId((2L << 58) | (9L << 23) | 1);

  /** Configured as RGConfirm leaves the app, with our and the bank's certificates stored. */
  static void configuredWithBank() throws Exception
  {
    // The Communicator is initialised with the test application before the signup manager stores
    // an empty PIN and confirms at low security.
    Communicator.init(RuntimeEnvironment.getApplication());
    AppMain.getInstance().getOrCreateSignupManager().storePin(SecurityLevel.low, "");
    AppMain.getInstance().getOrCreateSignupManager().confirmSignup(SecurityLevel.low, "");
    ByteArrayOutputStream logo = new ByteArrayOutputStream();
    // An 8x8 ARGB bitmap compressed to PNG gives the bank real image bytes. Native graphics mode
    // lets the row's ImageView decode them, which the drawable assertion in the first test checks.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
    // Only the bank gets a logo; ME's is null.
    storeCertificate(ME, "Me", null);
    storeCertificate(BANK, "Bank", logo.toByteArray());
  }

  /** Stored as CommAdaptor.putKeyed stores a certificate. */
  static void storeCertificate(CertId id, String name, byte[] logo) throws Exception
  {
    // A constraint failure is swallowed, so storing a certificate whose sub row already exists
    // still goes on to saveCertData.
    try {
      MessageStore.insertSub(id, name, "555", logo);
    } catch (SQLiteConstraintException asCommAdaptorPutKeyed) {
      // the row is in; saveCertData sets its certificate id
    }
    // The writes run in a fixed order: varint 4, a freshly generated public key, the id's raw
    // long, the current time in milliseconds, varint 0, then 64 zero bytes. Reordering them
    // changes the bytes saveCertData stores.
    ByteWriter cert = new ByteWriter();
    cert.writeVarInt(4);
    cert.write(Certificate.CertificateBuilder.generate().getPublicKey());
    cert.writeLong(id.raw);
    cert.writeLong(System.currentTimeMillis());
    cert.writeVarInt(0);
    cert.write(new byte[64]);
    MessageStore.saveCertData(id, cert.copyBytes());
  }

  /** A message from the bank, stored as AropaService.handleIncomingMessage stores it. */
  static void receive(long id, MsgCategory category, String text)
  {
    // Every message goes from BANK to ME with subject "Cards". The id times 1000 fills the sixth
    // argument, so ids 1, 2 and 3 give 1000, 2000 and 3000.
    MessageStore.insertdata_inmsg(BANK, InMsg.of(id), ME, "Cards", text, id * 1000, System.currentTimeMillis(), false, category);
  }

  /** The list on the page of that category. */
  static ListView list(FragmentActivity activity, MsgCategory category)
  {
    // Scans every fragment the support manager holds. A page is either an AlertListFragment or a
    // ChatWindowFragment matched by category, and the cast to ListFragment assumes both are
    // ListFragments. A category with no page fails the test with an AssertionError.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof AlertListFragment && ((AlertListFragment) f).getCategory() == category
          || f instanceof ChatWindowFragment && ((ChatWindowFragment) f).getCategory() == category) {
        return ((ListFragment) f).getListView();
      }
    }
    throw new AssertionError("no page for " + category);
  }

  static String text(ListView list, int row, int viewId)
  {
    // Asks the adapter for a fresh row view instead of an on-screen child, so rows not laid out
    // can still be read. A field that is not VISIBLE reads as "" rather than its leftover text.
    View view = list.getAdapter().getView(row, null, list).findViewById(viewId);
    return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
  }

  static void idle()
  {
    // Runs the tasks queued on the paused main looper. Without this, posted tab and page changes
    // stay undone.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void eachCategoryHasATabAndAPageListingItsSendersAndAServerMessageShowsAtOnce() throws Exception
  {
    StandInServer server = Screens.server();
    configuredWithBank();
    // Each latch is released once by its listener callback. Each await allows the signup step 20
    // s.
    CountDownLatch needCode = new CountDownLatch(1), signedUp = new CountDownLatch(1);
    Communicator.get().setListener(new AropaCallbacks.DefaultCallbacks() {
      @Override
      public void onSignupNeedPin()
      {
        needCode.countDown();
      }

      @Override
      public void onSignupComplete()
      {
        signedUp.countDown();
      }
    });
    // The server answers startSignup by putting a code on its codes queue, and confirmSignup reads
    // it from there.
    Communicator.get().startSignup("5550100123", "en-US", "");
    assertTrue(needCode.await(20, TimeUnit.SECONDS));
    Communicator.get().confirmSignup(server.codes.poll(20, TimeUnit.SECONDS));
    assertTrue(signedUp.await(20, TimeUnit.SECONDS));
    // me is the id the real signup produced, and the server addresses its alert to it. The seeded
    // messages still go to the fixed ME.
    CertId me = Communicator.get().getCertId();
    // Seeds two alerts and one promo, and no notif. So the alert page should hold one bank row
    // showing the newest text "Card blocked" and an unread count of "2".
    receive(1, MsgCategory.alert, "Card used");
    receive(2, MsgCategory.alert, "Card blocked");
    receive(3, MsgCategory.promo, "New offer");

    CustomMainWindow main = Robolectric.buildActivity(CustomMainWindow.class).setup().get();
    ActionBar bar = main.getActionBar();
    ViewPager pager = main.findViewById(R.id.pager);
    assertEquals(3, bar.getTabCount());
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(MsgCategory.notif.getCaption(), bar.getTabAt(2).getText());
    // Tabs and pages are kept in step both ways: selecting tab 1 moves the pager to 1, and paging
    // to 2 selects tab 2.
    bar.selectTab(bar.getTabAt(1));
    idle();
    assertEquals(1, pager.getCurrentItem());
    pager.setCurrentItem(2);
    idle();
    assertEquals(2, bar.getSelectedNavigationIndex());

    // Rows are per sender, so the bank's two alerts make a single row.
    ListView alerts = list(main, MsgCategory.alert);
    assertEquals(1, alerts.getAdapter().getCount());
    assertEquals("Bank", text(alerts, 0, R.id.customalertrowview_title));
    assertEquals("Card blocked", text(alerts, 0, R.id.tvcontent));
    assertEquals("2", text(alerts, 0, R.id.tvnoofunreadmsgs));
    assertTrue(text(alerts, 0, R.id.tvdatetime).length() > 0);
    assertNotNull(((ImageView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.customalertrowview_image)).getDrawable());
    assertEquals("New offer", text(list(main, MsgCategory.promo), 0, R.id.tvcontent));
    assertEquals(0, list(main, MsgCategory.notif).getAdapter().getCount());

    // The service is built by hand, and the shadow routes a bindService for AropaService to this
    // instance's binder. create() then starts it, and the test waits until the Communicator
    // reports a connection.
    ServiceController<AropaService> service = Robolectric.buildService(AropaService.class);
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(main, AropaService.class), service.get().onBind(null));
    service.create();
    Screens.idleUntil(() -> Communicator.get().isConnected());
    assertTrue(server.sendAlert(me, MsgCategory.alert.getCode(), "Payment received") > 0);
    // The pushed alert adds a second row rather than joining the bank's. It shows at row 0 with
    // one unread message, ahead of the bank's row.
    Screens.idleUntil(() -> list(main, MsgCategory.alert).getAdapter().getCount() == 2);
    assertEquals("Payment received", text(list(main, MsgCategory.alert), 0, R.id.tvcontent));
    assertEquals("1", text(list(main, MsgCategory.alert), 0, R.id.tvnoofunreadmsgs));
  }

  @Test
  public void aSenderOpensItsChatLongPressOffersDetailsOrDeleteAndTheMenuSettingsOrBlocked() throws Exception
  {
    configuredWithBank();
    receive(1, MsgCategory.promo, "New offer");
    CustomMainWindow main = Robolectric.buildActivity(CustomMainWindow.class).setup().get();
    ListView promos = list(main, MsgCategory.promo);

    // A tap starts TabbedChatWindow_CustomActivity. Its "aropa" bundle carries the sender's
    // sub-only id and the page's category code.
    promos.performItemClick(null, 0, promos.getAdapter().getItemId(0));
    Intent chat = shadowOf(main).getNextStartedActivity();
    assertEquals(TabbedChatWindow_CustomActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(BANK.getSubOnlyId().raw, chat.getBundleExtra("aropa").getLong("fromsubonlyid"));
    assertEquals(MsgCategory.promo.getCode(), chat.getBundleExtra("aropa").getInt("category"));

    // The long press shows a list dialog: item 0 opens SubDetailsActivity for the sender, and item
    // 1 asks to confirm a delete.
    promos.getOnItemLongClickListener().onItemLongClick(promos, null, 0, promos.getAdapter().getItemId(0));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(SubDetailsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals(BANK.getSubOnlyId().raw, details.getBundleExtra("aropa").getLong("fromsubonlyid"));

    promos.getOnItemLongClickListener().onItemLongClick(promos, null, 0, promos.getAdapter().getItemId(0));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    // The same confirm dialog serves both presses. The negative button keeps the row and the
    // positive one removes it, which the counts of 1 and then 0 show.
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(1, list(main, MsgCategory.promo).getAdapter().getCount());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, list(main, MsgCategory.promo).getAdapter().getCount());

    shadowOf(main).clickMenuItem(R.id.action_settings);
    assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    // The blocked item starts another CustomMainWindow. Built from that Intent, it shows a single
    // tab, the block category.
    shadowOf(main).clickMenuItem(R.id.menuaction_show_blocked);
    Intent blocked = shadowOf(main).getNextStartedActivity();
    CustomMainWindow blockedWindow = Robolectric.buildActivity(CustomMainWindow.class, blocked).setup().get();
    assertEquals(1, blockedWindow.getActionBar().getTabCount());
    assertEquals(MsgCategory.block.getCaption(), blockedWindow.getActionBar().getTabAt(0).getText());
  }
}
