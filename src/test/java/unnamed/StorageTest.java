/*
 * Runs the app's storage layer under Robolectric after a medium-level signup, which signUp repeats
 * before each test with the PIN "2468". The first test stores alerts from a sender registered by
 * knownSender and lists them as an inbox summary. It then checks duplicate and unknown-sender
 * inserts, blocking, read marks and deletion. The second writes settings and reloads them, then
 * checks that the sealed database key opens only with the current PIN, also after a change of
 * security level. The third binds AropaService and reads its foreground notification text as a
 * message arrives and is then read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.AropaService;

/**
 * The database, settings and notifications as the app uses them, after a signup at the medium level
 * (the signup pages start the communicator first).
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
  /**
   * Worked out, ((2<<35)|5)<<23 | 1 is 2^59 + 5·2^23 + 1, so the highest bit used is bit 59 and
   * the long stays positive.
   */
  static final CertId SENDER = new CertId(((2L << 35) | 5L) << 23 | 1);
  /**
   * Built like SENDER from 1 and 9, which gives 2^58 + 9·2^23, with the low 23 bits left zero.
   */
  static final CertId US = new CertId(((1L << 35) | 9L) << 23);

  @Before
  public void signUp()
  {
    Communicator.init(RuntimeEnvironment.getApplication());
    SignupManager signup = AppMain.getInstance().getOrCreateSignupManager();
    // The PIN is stored and then confirmed with the same value; the second test relies on "2468"
    // being the current PIN.
    signup.storePin(SecurityLevel.medium, "2468");
    signup.confirmSignup(SecurityLevel.medium, "2468");
  }

  /** A sender as CommAdaptor stores one when its certificate arrives. */
  static void knownSender()
  {
    MessageStore.insertSub(US, "Me", "+15550199", null);
    MessageStore.saveCertData(US, new byte[] {1});
    // SENDER's cert data {4, 2} is what the first test reads back through getLastSubCertId, so
    // changing it means changing that assertion.
    MessageStore.insertSub(SENDER, "Bank", "+15550100", new byte[] {1});
    MessageStore.saveCertData(SENDER, new byte[] {4, 2});
  }

  static void store(long id, MsgCategory category, String text)
  {
    // Both times grow with the id: id 7 gives 7000 and 14000, and id 8 gives 8000 and 16000. The
    // inbox check expects the text of message 8, the one with the later times.
    MessageStore.insertdata_inmsg(SENDER, InMsg.of(id), US, "Fraud team", text, 1000L * id, 2000L * id, false, category);
  }

  @Test
  public void aMessageIsStoredListedBlockedAndDeletedAndADuplicateIsToldApart()
  {
    knownSender();
    // The sub-only id maps back to SENDER's last certificate, whose saved data must come back
    // unchanged.
    assertArrayEquals(new byte[] {4, 2}, MessageStore.getCertData(MessageStore.getLastSubCertId(SENDER.getSubOnlyId())));
    assertEquals("Bank", MessageStore.getSubInfo(SENDER.getSubOnlyId()).caption);
    store(7, MsgCategory.alert, "Card used");
    store(8, MsgCategory.alert, "Card blocked");

    QueryResult inbox = MessageStore.queryInboxSummaries(null, null, MsgCategory.alert);
    Cursor row = inbox.getCursor();
    assertTrue(row.moveToFirst());
    assertEquals("Bank", row.getString(row.getColumnIndex("NICKNAME")));
    assertEquals("Card blocked", row.getString(row.getColumnIndex("CONTENT")));
    // Both messages were stored with the same false flag and none was marked read yet, so the
    // unread count is 2.
    assertEquals(2, row.getInt(row.getColumnIndex("INMSGNUMUNREAD")));
    inbox.releaseCursor();
    assertEquals("Card used", MessageStore.getInMsg(SENDER.getSubOnlyId(), 7).content);

    try {
      // Message id 7 from SENDER is already stored, so this insert must throw an exception that
      // ActivityLauncher.isDuplicate recognises.
      store(7, MsgCategory.alert, "Card used");
      fail("the same message twice must not be stored");
    }
    catch (RuntimeException duplicate) {
      assertTrue(ActivityLauncher.isDuplicate(duplicate));
    }
    try {
      // No sub was inserted for 99L << 23, so the insert fails too, but with an exception
      // isDuplicate must not take for a duplicate; the test tells the two failures apart.
      MessageStore.insertdata_inmsg(new CertId(99L << 23), InMsg.of(1), US, "x", "y", 1, 1, false, MsgCategory.alert);
      fail("a message from an unknown sender must not be stored");
    }
    catch (RuntimeException unknownSender) {
      assertFalse(ActivityLauncher.isDuplicate(unknownSender));
    }

    MessageStore.setBlocked(SENDER.getSubOnlyId(), MsgCategory.alert, true);
    assertTrue(MessageStore.loadSubMsgCat(SENDER.getSubOnlyId(), MsgCategory.alert).blocked);
    // Marking all alerts read also covers message 8, which was never read one by one.
    MessageStore.markAllRead(SENDER.getSubOnlyId(), MsgCategory.alert);
    assertTrue(MessageStore.getInMsg(SENDER.getSubOnlyId(), 8).read);
    // Exactly one row goes: message 7. The lookup after it gives null rather than a stale object.
    assertEquals(1, MessageStore.deleteInMsg(SENDER.getSubOnlyId(), 7));
    assertNull(MessageStore.getInMsg(SENDER.getSubOnlyId(), 7));
    // The thread list passes the sender's row id (its sub-only id) as the CertId.
    assertEquals(1, MessageStore.deleteInMsgs(new CertId(SENDER.getSubOnlyId().raw), null));
    // Message 7 was deleted on its own before, so deleteInMsgs removed only message 8 (count 1),
    // and no alerts remain.
    assertEquals(0, MessageStore.countInMsgs(MsgCategory.alert));
  }

  @Test
  public void settingsAreReadBackFromTheirStoresAndTheSealedKeyOpensOnlyWithThePin()
  {
    Settings2.alertsVibrate.set(false);
    Settings2.notificonAlwaysShow.set(false);
    Settings2.saveAll();
    // These values change in memory only, after saving. loadAll must bring back the saved false
    // values, which proves they were read from their stores.
    Settings2.alertsVibrate.set(true);
    Settings2.notificonAlwaysShow.set(true);
    Settings2.loadAll();
    assertFalse(Settings2.alertsVibrate.get());
    assertFalse(Settings2.notificonAlwaysShow.get());

    // A setting removed while the database is shut stays removed once it opens again.
    CommAdaptor store = ReflectionHelpers.getField(Communicator.get(), "connection");
    store.putString(new UserProfileId(0), "s.cookie", "abcd");
    Object code = ReflectionHelpers.getField(AppMain.getInstance().getController(), "savedCode");
    // The remove runs while the controller holds no savedCode. The old value is put back
    // afterwards, so the getString below runs with the code in place again.
    ReflectionHelpers.setField(AppMain.getInstance().getController(), "savedCode", null);
    store.remove(new UserProfileId(0), "s.cookie");
    ReflectionHelpers.setField(AppMain.getInstance().getController(), "savedCode", code);
    assertNull(store.getString(new UserProfileId(0), "s.cookie"));

    // A restarted app holds no key until the PIN is entered.
    byte[] key = AppMain.getInstance().getController().getDatabaseKey();
    // A new SecurityManager models a restarted app: it needs the PIN first. It refuses a wrong
    // one, and with the right one yields the same key the running controller holds.
    SecurityManager restarted = new SecurityManager();
    assertTrue(restarted.needAuthCodeForDB());
    assertFalse(restarted.tryCode("1357"));
    assertTrue(restarted.tryCode("2468"));
    assertArrayEquals(key, restarted.getDatabaseKey());

    // A wrong old PIN leaves the level and the sealed key as they were; only the current PIN
    // "2468" lets the key be sealed again under "8642".
    assertFalse(restarted.changeSecurityLevel(SecurityLevel.high, "1357", "8642"));
    assertTrue(restarted.changeSecurityLevel(SecurityLevel.high, "2468", "8642"));
    // A second fresh manager proves the change was stored: the old PIN fails, the new one opens,
    // and the key itself is unchanged.
    SecurityManager again = new SecurityManager();
    assertFalse(again.tryCode("2468"));
    assertTrue(again.tryCode("8642"));
    assertArrayEquals(key, again.getDatabaseKey());
    // A 40-long prefix of the stored sealed key does not open even with the right PIN; decryptKey
    // gives null rather than a wrong key.
    assertNull(SecurityManager.decryptKey(HexCodec.copyPrefix(Settings2.dbCrypto.get(), 40), "8642"));
  }

  @Test
  public void aNewMessageIsNotifiedNamingItsSender()
  {
    // Set before the service is created; the last assertion expects a foreground notification
    // reading "No new messages" with this setting on.
    Settings2.notificonAlwaysShow.set(true);
    knownSender();
    // As on a device, binding to the service hands over the binder its onBind returns.
    ServiceController<AropaService> controller = Robolectric.buildService(AropaService.class);
    AropaService service = controller.get();
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), AropaService.class), service.onBind(null));
    // The service is created only after its binder is registered, so a bind made while it starts
    // gets that binder.
    controller.create();
    store(3, MsgCategory.alert, "Card used");

    // The caption "Bank" stored by knownSender is the name the notification text must carry.
    NotificationLogic.notifyMessage(service, MessageStore.getSubInfo(SENDER.getSubOnlyId()), MsgCategory.alert, SENDER);
    Notification shown = shadowOf(service).getLastForegroundNotification();
    assertNotNull(shown);
    assertEquals("New message from Bank", shadowOf(shown).getContentText().toString());

    // Only the messages are marked read; notifyMessage is not called again. The foreground
    // notification must still change to the no-new-messages text.
    MessageStore.markAllRead(SENDER.getSubOnlyId(), MsgCategory.alert);
    assertEquals("No new messages", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
  }
}
