package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.AropaService;
import cloud.dorralio.app.CustomMainWindow;
import cloud.dorralio.app.TabbedChatWindow_CustomActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps unread counts per (category, sender) and turns them into one foreground notification
 * through the service. State changes are guarded by one static lock.
 */
public class NotificationLogic {
    /**
     * Shared by the static helpers and the instance. refreshAll and notifyMessage take it around
     * calls on the notifier instance.
     */
    private final static Object lock = new Object();

    /**
     * A new request code for each notification keeps PendingIntents distinct, so
     * FLAG_UPDATE_CURRENT does not rewrite one built for an earlier notification.
     */
    private static int nextNotificationId = 1;
    private static boolean channelsCreated = false;
    private boolean initialized = false;
    /**
     * An absent key means zero unread for that category and sender.
     */
    private Map<Pair<MsgCategory, AuthKeyId>, Integer> unreadCounts = new HashMap<Pair<MsgCategory, AuthKeyId>, Integer>();

    private boolean alwaysNotify = false;
    private SubscriptionSetting viewing = null;

    public static void refreshAll() {
        synchronized (lock) {
            AppMain.getInstance().getNotifier().refreshNotifications(null, false);
        }
    }

    /**
     * The count is increased before the refresh so the new message is included. Passing the
     * subscription setting makes the refresh use that category's channel, sound and vibration.
     */
    public static void notifyMessage(Context context, CertRingtoneInfo cert, MsgCategory category, CertId fromid) {
        SubscriptionSetting subsetting = MessageStore.loadSubMsgCat(fromid.getSubOnlyId(), category);
        AppLog.debug("NOTLOG", "notifyMsg(" + category + "," + fromid + ")");
        synchronized (lock) {
            AppMain.getInstance().getNotifier().incrementCount(category, fromid.getSubOnlyId());
            AppMain.getInstance().getNotifier().refreshNotifications(subsetting, false);
        }
    }

    /**
     * Broadcasts ActivityLauncher.ACTION so registered lists repopulate. inmsgid is sent as a
     * string.
     */
    public static void messageUnblocked(AuthKeyId from, long inmsgid) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppMain.getInstance().getContext());
        Intent intentObject = new Intent(ActivityLauncher.ACTION);
        intentObject.putExtra("fromsubid", from.getId());
        intentObject.putExtra("inmsgid", Long.toString(inmsgid));
        localBroadcastManager.sendBroadcast(intentObject);
    }

    public static void previewRingtoneLevel(Context context, RingtoneLevel ringtonelevel, boolean vibrate, String ringtone, MsgCategory category) { playRingtone(context, ringtonelevel, vibrate, ringtone, category); }

    public static void playRingtone(Context context, RingtoneLevel ringtonelevel, boolean vibrate, String ringtone, MsgCategory category) {
        UriHolder result = resolveSettings(ringtonelevel, vibrate, ringtone, category);
        // A silent level or a blank custom tone gives a null uri, and then nothing plays.
        if (result.uri != null) {
            Ringtone ring = RingtoneManager.getRingtone(context, result.uri);
            if (ring != null) ring.play();
        }
    }

    private static UriHolder settingsFor(SubscriptionSetting setting) {
        return resolveSettings(setting.resolveRingLevel(), setting.vibrate, setting.ringtone, setting.category);
    }

    /**
     * defaultLevel is resolved through the category's own settings. Any other level maps directly
     * to a sound.
     */
    private static UriHolder resolveSettings(RingtoneLevel level, boolean vibrate, String ringtone, MsgCategory category) {
        if (level == RingtoneLevel.defaultLevel) return defaultSettings(category);
        return ringtoneSettings(level, vibrate, ringtone);
    }

    /**
     * block and trans are always silent with vibrate false. alert, promo and notif read their
     * level, tone and vibrate from settings.
     */
    private static UriHolder defaultSettings(MsgCategory category) {
        RingtoneLevel level;
        boolean vibrate = false;
        String ringtone = null;
        if (category == MsgCategory.alert) {
            vibrate = Settings2.alertsVibrate.get();
            level = Settings2.alertsRingLevel.get();
            ringtone = Settings2.alertsRingtoneName.get();
        } else if (category == MsgCategory.promo) {
            vibrate = Settings2.promosVibrate.get();
            level = Settings2.promosRingLevel.get();
            ringtone = Settings2.promosRingtoneName.get();
        } else if (category == MsgCategory.block) {
            level = RingtoneLevel.silent;
        } else if (category == MsgCategory.notif) {
            vibrate = Settings2.notifsVibrate.get();
            level = Settings2.notifsRingLevel.get();
            ringtone = Settings2.notifsRingtoneName.get();
        } else if (category == MsgCategory.trans) {
            level = RingtoneLevel.silent;
        } else {
            AppLog.error("NotificationLogic", "Invalid category " + category);
            level = RingtoneLevel.silent;
        }
        UriHolder settings;
        // A category set to defaultLevel means the system notification sound. This is handled here
        // because ringtoneSettings rejects defaultLevel.
        if (level == RingtoneLevel.defaultLevel) {
            settings = new UriHolder();
            settings.vibrate = vibrate;
            settings.uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            return settings;
        }
        settings = ringtoneSettings(level, vibrate, ringtone);
        return settings;
    }

    private static UriHolder ringtoneSettings(RingtoneLevel level, boolean vibrate, String ringtone) {
        // Only explicit levels may reach this method. defaultLevel must be resolved first, or an
        // Error is thrown.
        if (level == RingtoneLevel.defaultLevel)
            throw new Error("Do not call this function - call one of the above");
        String base = "android.resource://" + AppMain.getInstance().getContext().getPackageName() + "/";
        UriHolder settings;
        if (level == RingtoneLevel.silent) {
            settings = new UriHolder();
            settings.vibrate = vibrate;
            settings.uri = null;
        } else if (level == RingtoneLevel.quietBeep) {
            settings = new UriHolder();
            settings.vibrate = vibrate;
            settings.uri = Uri.parse(base + R.raw.quietbeep);
        } else if (level == RingtoneLevel.normalBeep) {
            settings = new UriHolder();
            settings.vibrate = vibrate;
            settings.uri = Uri.parse(base + R.raw.normalbeep);
        } else if (level == RingtoneLevel.loudBeep) {
            settings = new UriHolder();
            settings.vibrate = vibrate;
            settings.uri = Uri.parse(base + R.raw.loudbeep);
        } else if (level == RingtoneLevel.custom) {
            settings = new UriHolder();
            settings.vibrate = vibrate;
            // A null or whitespace tone gives no sound but keeps the vibrate choice.
            String ringbuf = Strings.nullToEmpty(ringtone).trim();
            if (ringbuf.length() > 0) {
                settings.uri = Uri.parse(ringbuf);
            } else {
                AppLog.error("NotificationLogic", "The tone was blank or null for ringlevel custom");
                settings.uri = null;
            }
        } else {
            // An unknown level gives neither sound nor vibration.
            AppLog.error("NotificationLogic", "Invalid ringtone level");
            settings = new UriHolder();
            settings.vibrate = false;
            settings.uri = null;
        }
        return settings;
    }

    public static void createChannels(Context context) {
        synchronized (lock) {
            // Channels are created once per process. The flag is set even below O, where channels
            // do not exist, so the check is not repeated.
            if (!channelsCreated) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // These channel ids must match channelIdFor and showNotification. Once a
                    // channel exists, calling createNotificationChannel again does not change the
                    // importance or sound the user has set.
                    createChannel("dorralio_alert", "Alerts", NotificationManager.IMPORTANCE_HIGH, Notification.VISIBILITY_PRIVATE, true, "This category covers urgent high-priority alerts, typically a transaction notification or an OTP message.", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.loudbeep));
                    createChannel("dorralio_notif", "Service Notifications", NotificationManager.IMPORTANCE_DEFAULT, Notification.VISIBILITY_PRIVATE, true, "This category covers medium-priority messages, typically changes in working hours, branches and downtime notifications.", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.normalbeep));
                    createChannel("dorralio_promo", "Promotional Messages", NotificationManager.IMPORTANCE_LOW, Notification.VISIBILITY_PRIVATE, true, "This category covers low-priority messages, typically messages of a promotional nature.", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.quietbeep));
                    createChannel("dorralio_update", "Notification Update", NotificationManager.IMPORTANCE_LOW, Notification.VISIBILITY_PRIVATE, true, "This category is used to update the displayed notification. Its recommended that you not set a sound or change its Importance, but leave it enabled (On).", null);
                    // IMPORTANCE_NONE makes the status channel start out blocked.
                    createChannel("dorralio_status", "App Status (Switch Off)", NotificationManager.IMPORTANCE_NONE, Notification.VISIBILITY_PRIVATE, false, "This category covers the status of the app and its connectivity to the online service. Its recommended that you keep this category switched off.", null);
                }
                channelsCreated = true;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(String channelId, CharSequence channelName, int importance, int visibility, boolean showBadge, String description, Uri sound) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        // false only skips the call and leaves the channel's default badge setting.
        if (showBadge)
            channel.setShowBadge(true);
        if (sound != null)
            setChannelSound(channel, sound);
        channel.setLockscreenVisibility(visibility);
        NotificationManager notificationManager = AppMain.getInstance().getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            AppLog.debug("sush", "Channel '" + channelName + "' created");
        } else {
            AppLog.error("sush", "notificationManager was null - could not create notification channels");
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void setChannelSound(NotificationChannel channel, Uri sound) {
        // A channel sound takes AudioAttributes. Notification usage routes it on the notification
        // audio stream.
        AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        channel.setSound(sound, attr);
    }

    public static void openChannelSettings(Context context, MsgCategory category) {
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, AppMain.getInstance().getContext().getPackageName());
        // Only the channel id is used here; the importance written to the holder is discarded.
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelIdFor(category, new ChannelImportance()));
        context.startActivity(intent);
    }

    /**
     * Maps a category to its channel id and writes the matching pre-O priority into outImportance.
     * Only alert and notif have channels of their own. block, trans and unknown categories share
     * the promo channel.
     */
    private static String channelIdFor(MsgCategory category, ChannelImportance outImportance) {
        String channelId;
        if (category == MsgCategory.alert) {
            channelId = "dorralio_alert";
            outImportance.value = Notification.PRIORITY_HIGH;
        } else if (category == MsgCategory.promo) {
            channelId = "dorralio_promo";
            outImportance.value = Notification.PRIORITY_LOW;
        } else if (category == MsgCategory.block) {
            channelId = "dorralio_promo";
            outImportance.value = Notification.PRIORITY_LOW;
        } else if (category == MsgCategory.notif) {
            channelId = "dorralio_notif";
            outImportance.value = Notification.PRIORITY_DEFAULT;
        } else if (category == MsgCategory.trans) {
            channelId = "dorralio_promo";
            outImportance.value = Notification.PRIORITY_LOW;
        } else {
            channelId = "dorralio_promo";
            outImportance.value = Notification.PRIORITY_LOW;
        }
        return channelId;
    }

    /**
     * Runs once per instance. Counts are loaded before the first notification so it shows the
     * stored unread state. force shows a notification even when nothing is unread.
     */
    public void initialize(boolean force) {
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
                loadUnreadCounts();
                createChannels(AppMain.getInstance());
                refreshNotifications(null, force);
            }
        }
    }

    private void loadUnreadCounts() {
        QueryResult holder = MessageStore.queryUnreadSubMsgCats();
        try {
            Cursor cursor = holder.getCursor();
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the unread query must return INMSGNUMUNREAD,
                // MSGCATID and SUBONLYID.
                int num = cursor.getInt(cursor.getColumnIndex("INMSGNUMUNREAD"));
                MsgCategory category = MsgCategory.fromCode(cursor.getInt(cursor.getColumnIndex("MSGCATID")));
                AuthKeyId from = AuthKeyId.fromString(cursor.getString(cursor.getColumnIndex("SUBONLYID")));
                Pair<MsgCategory, AuthKeyId> key = keyFor(category, from);
                unreadCounts.put(key, num);
            }
        } finally {
            // The cursor is released even if reading a row throws.
            holder.releaseCursor();
        }
    }

    /**
     * Pair compares both members, so a fresh key finds an existing entry as long as MsgCategory
     * and AuthKeyId compare equal.
     */
    private Pair<MsgCategory, AuthKeyId> keyFor(MsgCategory category, AuthKeyId from) {
        return new Pair<MsgCategory, AuthKeyId>(category, from);
    }

    private void incrementCount(MsgCategory category, AuthKeyId from) {
        AppLog.debug("NOTLOG", "incrementCount(" + from + "," + category + ")");
        synchronized (lock) {
            Pair<MsgCategory, AuthKeyId> key = keyFor(category, from);
            int count = 0;
            if (unreadCounts.containsKey(key))
                count = unreadCounts.get(key);
            // A missing key counts from 0, so the first message gives 1.
            unreadCounts.put(key, count + 1);
        }
    }

    public void clearNotifications(AuthKeyId from, MsgCategory category) {
        AppLog.debug("NOTLOG", "seen(" + from + "," + category + ")");
        synchronized (lock) {
            // Drops the whole count for this category and sender. refreshNotifications takes the
            // lock itself.
            unreadCounts.remove(keyFor(category, from));
        }
        refreshNotifications(null, false);
    }

    private void refreshNotifications(SubscriptionSetting subscriptionSetting, boolean force) {
        AppLog.debug("NOTLOG", "refreshNotifications()");
        synchronized (lock) {
            // Sums counts per sender across categories. For example, (alert, A)=2 and (promo, A)=1
            // give A=3, one sender and countSum 3. cat is the category of the first key in map
            // order. sender is the last one seen, which is the only one when there is a single
            // sender.
            Map<AuthKeyId, Integer> senderCounts = new HashMap<AuthKeyId, Integer>();
            MsgCategory cat = null;
            AuthKeyId sender = null;
            int countSum = 0;
            for (Pair<MsgCategory, AuthKeyId> key : unreadCounts.keySet()) {
                sender = key.second;
                if (cat == null) cat = key.first;
                int senderCount = 0;
                if (senderCounts.containsKey(sender)) senderCount = senderCounts.get(sender);
                int addend = unreadCounts.get(key);
                AppLog.debug("NOTLOG", "refreshNotifications() -- " + sender + " :: " + senderCount + " -> " + addend);
                senderCount += addend;
                countSum += addend;
                senderCounts.put(sender, senderCount);
            }
            AppLog.debug("NOTLOG", "refreshNotifications() == 1 " + unreadCounts);
            AppLog.debug("NOTLOG", "refreshNotifications() == 2 " + senderCounts);
            // No senders gives the status notification, one sender opens that sender's chat, and
            // several senders open the main window.
            if (senderCounts.isEmpty())
                notifyNoMessages(subscriptionSetting, force);
            else if (senderCounts.size() == 1)
                notifyOneSender(subscriptionSetting, sender, cat, countSum);
            else
                notifyMultipleSenders(subscriptionSetting, countSum);
        }
    }

    private void notifyNoMessages(SubscriptionSetting subscriptionSetting, boolean force) {
        AppLog.debug("NOTLOG", "notifyNoMessages()");
        synchronized (lock) {
            // With nothing unread, a notification is shown only if the setting is on or force is
            // set. Otherwise the foreground notification is stopped.
            boolean always = Settings2.notificonAlwaysShow.get();
            boolean doAlways = always || force;
            if (doAlways) {
                String title = AppMain.getInstance().getContext().getResources().getString(R.string.cla_app_name);
                String text = "No new messages";
                Intent resultIntent = CustomMainWindow.createIntent(AppMain.getInstance().getContext());
                showNotification(resultIntent, title, text, 0, subscriptionSetting, 0);
            } else {
                AropaService service = AppMain.getInstance().getService();
                if (service != null) service.stopForegroundNotification();
            }
        }
    }

    private void notifyOneSender(SubscriptionSetting subscriptionSetting, AuthKeyId sender, MsgCategory category, int count) {
        AppLog.debug("NOTLOG", "notifyOneSender(" + sender + "," + category + "," + count + ")");
        synchronized (lock) {
            CertRingtoneInfo ci = MessageStore.getSubInfo(sender);
            String title;
            String text;
            // One message uses the singular text. A count of 3 gives "3 new messages from
            // <caption>".
            if (count == 1) {
                title = "New message";
                text = String.format("New message from %s", new Object[]{ci.caption});
            } else {
                title = String.format("%d new messages", new Object[]{count});
                text = String.format("%d new messages from %s", new Object[]{count, ci.caption});
            }
            Context context = AppMain.getInstance().getContext();
            Intent resultIntent = TabbedChatWindow_CustomActivity.createIntent(context, sender, category);
            showNotification(resultIntent, title, text, 0, subscriptionSetting, count);
        }
    }

    private void notifyMultipleSenders(SubscriptionSetting subscriptionSetting, int count) {
        AppLog.debug("NOTLOG", "notifyMultipleSenders(" + count + ")");
        synchronized (lock) {
            String title = "New messages";
            String text = String.format("%d new messages", new Object[]{count});
            Intent resultIntent = CustomMainWindow.createIntent(AppMain.getInstance().getContext());
            showNotification(resultIntent, title, text, 0, subscriptionSetting, count);
        }
    }


    private void showNotification(Intent resultIntent, String title, String text, int largeIconResource, SubscriptionSetting setting, int count) {
        AppLog.debug("NOTLOG", "showNotification(" + title + "," + text + ")");
        Context context = AppMain.getInstance().getContext();
        synchronized (lock) {
            int requestCode = nextNotificationId++;
            // NEW_TASK is needed because the activity may be started from outside an activity.
            // CLEAR_TOP with SINGLE_TOP reuses an open instance.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId;
            int importance;
            // With no setting, which is a refresh without a new message, unread counts go to the
            // quiet update channel and zero goes to the status channel. New messages use their
            // category's channel and get sound and vibration.
            if (setting == null) {
                if (count > 0) {
                    channelId = "dorralio_update";
                    importance = Notification.PRIORITY_LOW;
                } else {
                    channelId = "dorralio_status";
                    importance = Notification.PRIORITY_MIN;
                }
            } else {
                MsgCategory cat = setting.category;
                ChannelImportance oimp = new ChannelImportance();
                channelId = channelIdFor(cat, oimp);
                importance = oimp.value;
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(text);
            mBuilder.setSmallIcon(R.drawable.cla_notif_bar_icon);
            // Priority takes effect only before O. From O on, the channel importance applies.
            mBuilder.setPriority(importance);
            if (largeIconResource != 0)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(AppMain.getInstance().getContext().getResources(), largeIconResource));
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.mActions.clear();
            if (count > 0) mBuilder.setNumber(count);
            if (setting != null)
                applyAlerts(mBuilder, setting);
            // setVisibility and setGroup are only called from M on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (setting == null) {
                    if (count > 0) {
                        mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
                        mBuilder.setGroup("msg");
                    } else {
                        mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
                        mBuilder.setGroup("service");
                    }
                } else {
                    mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
                    mBuilder.setGroup("msg");
                }
            }
            Notification notification = mBuilder.build();
            AropaService service = AppMain.getInstance().getService();
            if (service == null) {
                AppLog.error("sush", "Did not get service in NotificationLogic");
            } else {
                if ((setting == null) && (count == 0)) {
                    service.stopForegroundNotification();
                }
                // Each refresh replaces the service's single foreground notification. With no
                // setting and zero unread, it is stopped first.
                service.startForegroundNotification(notification);
            }
        }
    }

    private void applyAlerts(NotificationCompat.Builder builder, SubscriptionSetting setting) {
        if (setting != null) {
            UriHolder settings = settingsFor(setting);
            if (settings.vibrate)
                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            if (settings.uri != null)
                builder.setSound(settings.uri);
        }
    }

    public void setAlwaysNotify(boolean alwaysNotify) {
        this.alwaysNotify = alwaysNotify;
    }

    /**
     * In the background no chat is being viewed.
     */
    public void setInForeground(boolean inForeground) {
        // Leaving the foreground clears the viewed chat. Entering it changes nothing.
        if (!inForeground)
            setViewing(null);
    }

    /**
     * Stores the chat being viewed, and null clears it. The log line is written only when the
     * category or subscription changes.
     */
    public void setViewing(SubscriptionSetting viewing) {
        if (viewing == null) {
            if (this.viewing != null) {
                this.viewing = null;
                AppLog.debug("NOTLOG", "Viewing none");
            }
        } else {
            boolean diff = (this.viewing == null) ||
                    (viewing.category != this.viewing.category) ||
                    (viewing.subscription != this.viewing.subscription);
            this.viewing = viewing;
            if (diff)
                AppLog.debug("NOTLOG", "Viewing " + viewing.category + " " + viewing.subscription);
        }
    }
}
