/*
 * Fixed set of delivery outcomes, each a singleton with a numeric code, a second number, a
 * protocol key and a caption read through AppMain when the class is initialised. Equality is
 * identity and the hash is the code; the six codes (10, 40, 41, 50, 60, 65) are distinct. After
 * the instances are built, the static block collects them into an array and their captions into a
 * parallel array.
 */
package unnamed;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.cloudalertapp.dorralio.R;

public class DeliveryStatus
{
	private int code;
	/**
	 * Both delivered forms have 0, sent has 1, retry has 2 and both rejections have 3; nothing in
	 * this class reads it.
	 */
	private int ordinal;
	private String key;

	public String getKey()
	{
		return key;
	}


	private String caption;

	public String getCaption()
	{
		return caption;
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
	 * Static initialisers run in textual order, so this is set to null first and filled only by
	 * the static block below, after all six instances exist.
	 */
	private static DeliveryStatus values[] = null;
	private static String captions[] = null;
	public static final DeliveryStatus retry = new DeliveryStatus(10, 2, "REJECTED_RETRY",
			AppMain.getInstance().getString (R.string.cla_delivery_status_caption_retry));
	public static final DeliveryStatus rejected = new DeliveryStatus(40, 3, "REJECTED_FAILED",
			AppMain.getInstance().getString (R.string.cla_delivery_status_caption_rejected));
	public static final DeliveryStatus blocked = new DeliveryStatus(41, 3, "REJECTED_BLOCKED",
			AppMain.getInstance().getString (R.string.cla_delivery_status_caption_blocked));
	public static final DeliveryStatus delivered = new DeliveryStatus(60, 0, "DELIVEREDTODEST",
			AppMain.getInstance().getString (R.string.cla_delivery_status_caption_delivered));
	/**
	 * Shares the delivered caption, so only its key and code tell it apart from delivered.
	 */
	public static final DeliveryStatus deliveredWasDuplicate = new DeliveryStatus(65, 0,
			"DELIVEREDTODEST_WASDUPLICATE",
			AppMain.getInstance().getString (R.string.cla_delivery_status_caption_delivered));
	public static final DeliveryStatus sent = new DeliveryStatus(50, 1, "DELIVEREDTONETWORK",
			AppMain.getInstance().getString (R.string.cla_delivery_status_caption_sent));

	static
	{
		values = new DeliveryStatus[6];
		values[0] = delivered;
		values[1] = deliveredWasDuplicate;
		values[2] = sent;
		values[3] = retry;
		values[4] = rejected;
		values[5] = blocked;

		captions = new String[values.length];
		for (int k = 0; k < values.length; k++)
			captions[k] = values[k].getCaption();
	}


	private DeliveryStatus(final int code, final int ordinal, final String key, final String caption)
	{
		this.code = code;
		this.ordinal = ordinal;
		this.key = key;
		this.caption = caption;
	}

}
