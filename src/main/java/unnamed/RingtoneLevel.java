/*
 * Fixed set of ringtone levels, each a singleton with a numeric code, a position index, a key and
 * two caption resource ids, one for list captions and one for display. The static block places the
 * six instances in a values array in index order and builds a names array of their captions, so
 * names[i] belongs to the level whose getIndex() is i. fromCode maps stored codes back to
 * instances and returns null for codes that match none.
 */
package unnamed;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.cloudalertapp.dorralio.R;

public class RingtoneLevel
{
	private final int code;
	private final int ordinal;
	public final String key;
	private final int captionRes;
	private final int displayCaptionRes;

	public int getCode() { return code; }
	public int getIndex() { return ordinal; }
	public String getCaption() { return AppMain.getInstance().getString (captionRes); }
	public String getDisplayCaption() { return AppMain.getInstance().getString (displayCaptionRes); }

	/**
	 * Returns the class's own array, not a copy.
	 */
	public static String [] getNames() { return names; }




	/**
	 * Codes are sparse (0, 10, 20, 30, 40, 100): code 30 stops the scan at index 3 and yields
	 * normalBeep, while code 25 matches nothing and returns null.
	 */
	public static RingtoneLevel fromCode (final int code)
	{
		RingtoneLevel match = null;


		for (int k = 0; k < values.length && match == null; k++)
		{
			if (values [k].getCode() == code)
				match = values [k];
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
	public boolean equals (final Object other)
	{
		return (this == other);
	}



	private RingtoneLevel (final int code, final int ordinal, final String key, final int captionRes, final int displayCaptionRes)
	{
		this.code = code;
		this.ordinal = ordinal;
		this.key = key;
		this.captionRes = captionRes;
		this.displayCaptionRes = displayCaptionRes;
	}


	/**
	 * Both arrays stay null until the static block below runs, which is after all six instances
	 * are built.
	 */
	private static RingtoneLevel values[] = null;
	private static String names[] = null;
	/**
	 * Code 0 is the code CertRingtoneInfo requests, so that lookup resolves to this level.
	 */
	public static final RingtoneLevel defaultLevel = new RingtoneLevel (0,  0, "DEFAULT",   R.string.cla_ringtone_default_caption,      R.string.cla_ringtone_default_display_caption);
	public static final RingtoneLevel silent      = new RingtoneLevel (10, 1, "SILENT",    R.string.cla_ringtone_silent_caption,       R.string.cla_ringtone_silent_display_caption);
	public static final RingtoneLevel quietBeep   = new RingtoneLevel (20, 2, "QUIET_BEEP", R.string.cla_ringtone_quietbeep_caption,    R.string.cla_ringtone_quietbeep_display_caption);
	public static final RingtoneLevel normalBeep  = new RingtoneLevel (30, 3, "NORMAL_BEEP", R.string.cla_ringtone_normalbeep_captgion, R.string.cla_ringtone_normalbeep_display_caption);
	public static final RingtoneLevel loudBeep    = new RingtoneLevel (40, 4, "LOUD_BEEP",   R.string.cla_ringtone_loudbeep_caption,     R.string.cla_ringtone_loudbeep_display_caption);
	public static final RingtoneLevel custom      = new RingtoneLevel (100,5, "CUSTOM",      R.string.cla_ringtone_custom_caption,     R.string.cla_ringtone_custom_display_caption);


	static
	{
		values = new RingtoneLevel [6];
		values [0] = defaultLevel;
		values [1] = silent;
		values [2] = quietBeep;
		values [3] = normalBeep;
		values [4] = loudBeep;
		values [5] = custom;


		names = new String [values.length];
		for (int k = 0; k < values.length; k++)
		{
			// Captions are resolved once here at class initialisation, unlike getCaption, which
			// reads the resource on every call.
			names[k] = values[k].getCaption();
		}
	}
}
