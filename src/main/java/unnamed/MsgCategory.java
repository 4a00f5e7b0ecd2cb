/*
 * Fixed set of message categories, each a singleton holding a numeric code, a key, a caption
 * resource id resolved on every getCaption call, and a spam flag. fromCode scans the values array
 * that the static block fills and returns the first instance with that code, or null when none
 * matches. Equality is identity and the hash is the code.
 */
package unnamed;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.cloudalertapp.dorralio.R;

public class MsgCategory
{
	private final int code;
	private final int ordinal;
	private final String key;
	private final int captionRes;
	public final boolean isSpam;

	public int getCode()
	{
		return code;
	}

	public String getCodeString()
	{
		return Integer.toString(code);
	}

	@Override
	public String toString()
	{
		return "EnumMsgCategory." + key;
	}

	public String getKey()
	{
		return key;
	}

	public String getCaption ()
	{
		return AppMain.getInstance().getString (captionRes);
	}


	/**
	 * Linear scan over the five entries: code 3 stops at index 2 and yields block, while code 0 or
	 * 6 runs through all five and returns null.
	 */
	public static MsgCategory fromCode (int code)
	{
		MsgCategory match = null;

		for (int k = 0; k < values.length && match == null; k++) {
			if (values[k].getCode() == code)
				match = values[k];
		}

		return match;
	}


	@Override
	public int hashCode()
	{
		// Instances are unique, so the code serves as the hash code
		return code;
	}

	@Override
	public boolean equals(Object other)
	{
		return(this == other);
	}




	/**
	 * Set to null before the instances are built and filled by the static block below, so fromCode
	 * works only once class initialisation has finished.
	 */
	private static MsgCategory values[] = null;
	public static final MsgCategory alert = new MsgCategory (1, 0, "ALERT",
			R.string.cla_msg_category_caption_alerts, false);
	public static final MsgCategory promo = new MsgCategory (2, 1, "PROMO",
			R.string.cla_msg_category_caption_promo, false);
	/**
	 * The only category whose isSpam flag is true.
	 */
	public static final MsgCategory block = new MsgCategory (3, 2, "BLOCK",
			R.string.cla_msg_category_caption_spam, true);
	public static final MsgCategory notif = new MsgCategory (4, 3, "NOTIF",
			R.string.cla_msg_category_caption_notif, false);
	public static final MsgCategory trans = new MsgCategory (5, 4, "TRANS",
			R.string.cla_msg_category_caption_trans, false);


	static
	{
		values = new MsgCategory[5];
		values[0] = alert;
		values[1] = promo;
		values[2] = block;
		values[3] = notif;
		values[4] = trans;
	}


	private static String captions[] = null;


	private MsgCategory (int code, int ordinal, String key, int captionRes, boolean isSpam)
	{
		this.code = code;
		this.ordinal = ordinal;
		this.key = key;
		this.captionRes = captionRes;
		this.isSpam = isSpam;
	}
}
