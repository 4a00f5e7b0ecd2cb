/*
 * Drives the bank's chat window, its message details page and its sender details page through
 * their views, menus and dialogs, and checks the results both on screen and in MessageStore. Every
 * test starts from the store that bankMessages fills. The chat helper opens the window with the
 * intent a row tap would send, and menu, shown and confirm read or answer what the window shows.
 */
package cloud.dorralio.app;

import static cloud.dorralio.app.MainWindowTest.BANK;
import static cloud.dorralio.app.MainWindowTest.idle;
import static cloud.dorralio.app.MainWindowTest.list;
import static cloud.dorralio.app.MainWindowTest.receive;
import static cloud.dorralio.app.MainWindowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AuthKeyId;
import unnamed.Certificate;
import unnamed.CertificateHasher;
import unnamed.HexCodec;
import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.TabList;

/**
 * One sender's messages per category: tabs, order, read marking, message options and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest
{
  /**
   * Key under which MessageStore files the bank's messages and per-category state; every store
   * lookup in these tests uses it rather than BANK itself.
   */
  static final AuthKeyId SUB = BANK.getSubOnlyId();

  /**
   * Runs before each test: the app is configured with the bank as a sender and gets two promo
   * messages and one alert, so the promo tab starts with two entries.
   */
  @Before
  public void bankMessages() throws Exception
  {
    MainWindowTest.configuredWithBank();
    receive(1, MsgCategory.promo, "Old offer");
    receive(2, MsgCategory.promo, "New offer");
    receive(3, MsgCategory.alert, "Card used");
  }

  /** The bank's chat window as a tap on its row opens it, showing these tabs. */
  static ActivityController<TabbedChatWindow_CustomActivity> chat(MsgCategory category, String tabs)
  {
    // setup() takes the activity through create, start and resume, so the tabs and lists exist
    // when the caller looks; the tab string goes through TabList.parseCategories, and the tests
    // expect one tab per listed code.
    return Robolectric.buildActivity(TabbedChatWindow_CustomActivity.class, TabbedChatWindow_CustomActivity.createIntent(
        RuntimeEnvironment.getApplication(), SUB, category, TabList.parseCategories(tabs))).setup();
  }

  /** The menu as the action bar shows it. */
  static Menu menu(TabbedChatWindow_CustomActivity chat)
  {
    // A fresh RoboMenu starts empty, so the items findItem returns are the ones
    // onPrepareOptionsMenu puts in it for the chat's current state; call this again after a change
    // to see the new titles, icons and enabled flags.
    Menu menu = new RoboMenu(chat);
    chat.onPrepareOptionsMenu(menu);
    return menu;
  }

  static String shown(Activity activity, int id)
  {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static void confirm()
  {
    // Answers the most recent dialog with its positive button, then idles so the work the button
    // starts has run before the caller checks the store, list or toast.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  @Test
  public void theChatOpensOnTheRequestedCategoryNewestFirstAndLeavingMarksItRead()
  {
    // Three listed codes give three tabs, and the requested promo category is expected second, so
    // both the action bar and the pager must be at index 1.
    ActivityController<TabbedChatWindow_CustomActivity> controller = chat(MsgCategory.promo, "1:2:4");
    TabbedChatWindow_CustomActivity chat = controller.get();
    ActionBar bar = chat.getActionBar();
    assertEquals(3, bar.getTabCount());
    assertEquals(1, bar.getSelectedNavigationIndex());
    assertEquals(1, ((ViewPager) chat.findViewById(R.id.sub_chatwindowactivity_viewpager)).getCurrentItem());
    assertEquals("Bank", ((TextView) bar.getCustomView().findViewById(R.id.actionbarTitle)).getText().toString());

    ListView promos = list(chat, MsgCategory.promo);
    assertEquals(2, promos.getAdapter().getCount());
    assertEquals("New offer", text(promos, 0, R.id.chat_item_message_text));
    assertEquals("Old offer", text(promos, 1, R.id.chat_item_message_text));
    assertEquals("Cards", text(promos, 0, R.id.chat_item_division));
    assertEquals(ActivityLauncher.formatTimestamp(2000), text(promos, 0, R.id.chat_item_date_time));
    assertFalse(MessageStore.getInMsg(SUB, 2).read);

    // Pausing is what marks messages read: before it message 2 is unread, after it both promos are
    // read and the category's unread count is zero.
    controller.pause();
    assertTrue(MessageStore.getInMsg(SUB, 1).read);
    assertTrue(MessageStore.getInMsg(SUB, 2).read);
    assertEquals(0, MessageStore.loadSubMsgCat(SUB, MsgCategory.promo).inMsgUnreadCount);
  }

  @Test
  public void aTappedMessageShowsItsDetails()
  {
    TabbedChatWindow_CustomActivity chat = chat(MsgCategory.promo, "1:2:4").get();
    ListView promos = list(chat, MsgCategory.promo);
    // Item 0 is the newest promo, message 2, so the details page built from the started intent
    // shows its content, division and send time.
    promos.performItemClick(null, 0, promos.getAdapter().getItemId(0));
    Intent intent = shadowOf(chat).getNextStartedActivity();
    MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();

    assertEquals(BANK + ":0-2", shown(details, R.id.msg_detailsactivity_tv_identificationnumber));
    assertEquals(ActivityLauncher.formatTimestamp(2000), shown(details, R.id.msg_detailsactivity_tv_sent_at));
    assertTrue(shown(details, R.id.msg_detailsactivity_tv_recvdat).length() > 0);
    assertEquals(MsgCategory.promo.getCaption(), shown(details, R.id.msg_detailsactivity_tv_category));
    assertEquals("Cards", shown(details, R.id.msg_detailsactivity_tv_division));
    assertEquals("New offer", shown(details, R.id.msg_details_tv_msgcontent));
    assertEquals("Bank", ((TextView) details.getSupportActionBar().getCustomView().findViewById(R.id.actionbarTitle)).getText().toString());
    assertNotNull(((ImageView) details.getSupportActionBar().getCustomView().findViewById(R.id.actionbarImage)).getDrawable());
  }

  @Test
  public void aLongPressedMessageCanBeDeletedOrReportedAndABlockedOneUnblocked()
  {
    TabbedChatWindow_CustomActivity chat = chat(MsgCategory.promo, "1:2:4").get();
    ListView promos = list(chat, MsgCategory.promo);
    // The long press passes position 0 and id 2, message 2; in the options dialog item 2 reports
    // and item 1 deletes, and on a blocked message item 3 unblocks, each only after the positive
    // confirmation.
    promos.getOnItemLongClickListener().onItemLongClick(promos, null, 0, 2);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    confirm();
    assertEquals(chat.getString(R.string.cla_dialog_report_fraudulent_toast_reported), ShadowToast.getTextOfLatestToast());

    promos.getOnItemLongClickListener().onItemLongClick(promos, null, 0, 2);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    confirm();
    assertNull(MessageStore.getInMsg(SUB, 2));
    assertEquals(1, list(chat, MsgCategory.promo).getAdapter().getCount());

    // A message in the block category opens in a one-tab chat whose block item is disabled;
    // unblocking moves the message to the alert category and out of the block list.
    receive(4, MsgCategory.block, "Win a prize");
    TabbedChatWindow_CustomActivity blocked = chat(MsgCategory.block, "3").get();
    assertFalse(menu(blocked).findItem(R.id.action_block).isEnabled());
    ListView spam = list(blocked, MsgCategory.block);
    spam.getOnItemLongClickListener().onItemLongClick(spam, null, 0, 4);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
    confirm();
    assertEquals(MsgCategory.alert.getCode(), MessageStore.getInMsg(SUB, 4).categoryCode);
    assertEquals(0, list(blocked, MsgCategory.block).getAdapter().getCount());
  }

  @Test
  public void theMenuBlocksAndUnblocksTheSenderInTheCategoryAndOpensItsRingLevel()
  {
    TabbedChatWindow_CustomActivity chat = chat(MsgCategory.promo, "1:2:4").get();
    assertEquals("Block", menu(chat).findItem(R.id.action_block).getTitle().toString());
    // Blocking covers one category: promo becomes blocked while alert stays open, and while
    // blocked the item reads Unblock with the unblock icon and the ring level item is disabled.
    shadowOf(chat).clickMenuItem(R.id.action_block);
    confirm();
    assertTrue(MessageStore.loadSubMsgCat(SUB, MsgCategory.promo).blocked);
    assertFalse(MessageStore.loadSubMsgCat(SUB, MsgCategory.alert).blocked);
    assertEquals("Bank is blocked", ShadowToast.getTextOfLatestToast());
    Menu menu = menu(chat);
    assertEquals("Unblock", menu.findItem(R.id.action_block).getTitle().toString());
    assertEquals(R.drawable.cla_ic_unblock, shadowOf(menu.findItem(R.id.action_block).getIcon()).getCreatedFromResId());
    assertFalse(menu.findItem(R.id.action_ringtone_level).isEnabled());

    shadowOf(chat).clickMenuItem(R.id.action_block);
    confirm();
    assertFalse(MessageStore.loadSubMsgCat(SUB, MsgCategory.promo).blocked);
    assertEquals("Block", menu(chat).findItem(R.id.action_block).getTitle().toString());

    // The ring level item opens the system channel notification settings for the promo channel.
    shadowOf(chat).clickMenuItem(R.id.action_ringtone_level);
    Intent ring = shadowOf(chat).getNextStartedActivity();
    assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, ring.getAction());
    assertEquals("dorralio_promo", ring.getStringExtra(Settings.EXTRA_CHANNEL_ID));
  }

  @Test
  public void theHeaderOpensSenderDetailsWithNameIdRingLevelBlockedStateAndFingerprint() throws Exception
  {
    // The alert category is blocked before the chat opens, and the details page, reached by
    // tapping the action bar title, reports the sender as blocked.
    MessageStore.setBlocked(SUB, MsgCategory.alert, true);
    TabbedChatWindow_CustomActivity chat = chat(MsgCategory.promo, "1:2:4").get();
    chat.getActionBar().getCustomView().findViewById(R.id.actionbarTitle).performClick();
    SubDetailsActivity details = Robolectric.buildActivity(SubDetailsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

    assertEquals("Bank", shown(details, R.id.subdetailsactivity_tv_name));
    assertNotNull(((ImageView) details.findViewById(R.id.subdetailsactivity_profile_image)).getDrawable());
    assertEquals(Long.toString(BANK.raw), shown(details, R.id.subdetailsactivity_tv_identificationnumber));
    assertTrue(shown(details, R.id.subdetailsactivity_tv_ringtonelevel).length() > 0);
    assertEquals(details.getString(R.string.cla_status_blocked), shown(details, R.id.subdetailsactivity_tv_blocked));
    String hex = HexCodec.toHex(CertificateHasher.hash(new Certificate.CertificateBuilder(MessageStore.getCertData(BANK)).build()));
    String[] finger = shown(details, R.id.subdetailsactivity_tv_certificate_finger_print).split("\n");
    assertEquals(4, finger.length);
    assertEquals(hex.substring(0, 8) + " " + hex.substring(8, 16), finger[0]);
    assertEquals(hex.substring(48, 56) + " " + hex.substring(56, 64), finger[3]);
  }

  @Test
  public void anUnknownSenderGivesItsToastAndCloses()
  {
    // An id with no stored sender makes the details page show its toast and finish itself during
    // setup.
    SubDetailsActivity details = Robolectric.buildActivity(SubDetailsActivity.class,
        SubDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), new AuthKeyId(12345))).setup().get();
    assertEquals(details.getString(R.string.cla_toast_unable_to_find_subscriber), ShadowToast.getTextOfLatestToast());
    assertTrue(details.isFinishing());
  }
}
