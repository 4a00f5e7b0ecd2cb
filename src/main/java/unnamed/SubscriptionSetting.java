package unnamed;

import android.content.ContentValues;

import java.util.Date;

/*===============================================================================
Class to store per-subscription settings.

These include the ring level, the ringtone, whether to vibrate, whether
messages are blocked, and counters for inbound messages.
===============================================================================*/
public class SubscriptionSetting {

	/**
	 * Together these identify the row and are written as SUBONLYID and MSGCATID.
	 */
	public final AuthKeyId subscription;
	public final MsgCategory category;

	
	/**
	 * The sound level. 
	 */
	public int ringLevel;
	
	/**
	 * Indicates whether the ringtone should vibrate as well.
	 */
	public boolean vibrate;
	
	public String ringtone;
	
	
	/**
	 * The total number of inbound messages that we've ever received on this sub
	 */
	public int inMsgCount;
	
	
	/**
	 * The total number of unread inbound messages for this subscription
	 */
	public int inMsgUnreadCount;
	
	
	/**
	 * Date of the last inbound message
	 */
	public Date lastInMsgDate;
	
	
	/**
	 * Id of last inbound message
	 */
	public long lastInMsgId;
	
	
    /**
     * Indicates whether messages for this subid+category should be blocked.
     */
	public boolean blocked;
	

	/**
	 * Defaults: ring level 0, vibrate on, empty ringtone, no messages, last message date at epoch
	 * 0 ms, not blocked.
	 */
	private SubscriptionSetting(AuthKeyId subscription, MsgCategory category) {
		this.subscription = subscription;
		this.category = category;
		this.ringLevel = 0;
		this.vibrate = true;
		this.ringtone = "";
		this.inMsgCount = 0;
        this.inMsgUnreadCount = 0;
		this.lastInMsgDate = new Date(0);
        this.lastInMsgId = 0;
		this.blocked = false;
	}
	

	public static SubscriptionSetting create(AuthKeyId subscription, MsgCategory category) {
		return new SubscriptionSetting(subscription, category);
	}
	
	
	public RingtoneLevel resolveRingLevel() {
		return RingtoneLevel.fromCode(this.ringLevel);
	}
	
	
	/**
	 * Booleans are stored as "T"/"F" text and the date as epoch milliseconds. A fresh setting
	 * writes LASTINMSGDATE 0, BLOCKED "F" and VIBRATE "T".
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("SUBONLYID", subscription.raw);
		values.put("MSGCATID", category.getCode());
		values.put("INMSGCOUNT", this.inMsgCount);
        values.put("INMSGNUMUNREAD", this.inMsgUnreadCount);
		values.put("LASTINMSGDATE", this.lastInMsgDate.getTime());
		values.put("LASTINMSGID", this.lastInMsgId);
		values.put("BLOCKED", this.blocked ? "T" : "F");
		values.put("RINGLEVEL", this.ringLevel);
		values.put("VIBRATE", !this.vibrate ? "F" : "T");
		values.put("RINGTONE", this.ringtone);
		return values;
	}
	
}
