/*
 * Fixed set of three security levels, each a singleton that registers itself in a SparseArray by
 * code and resolves its caption from resources when constructed. fromCode throws for a code with
 * no level, whereas findByCode returns null instead. Equality is identity and the hash is the
 * code.
 */
package unnamed;

import android.util.SparseArray;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.cloudalertapp.dorralio.R;

public class SecurityLevel
{
	/**
	 * Declared before the instances, so the map already exists when each constructor puts itself
	 * into it; below them the constructors would find it null.
	 */
	static final SparseArray<SecurityLevel> levelsByCode = new SparseArray<>();
	public final int code;
	public final String caption;
	public final String key;

	public static SecurityLevel fromCode (int code)
	{
		SecurityLevel ret = levelsByCode.get (code);
		// Code 0 or 4 throws here, while 2 returns medium.
		if (ret == null) throw new RuntimeException ("Invalid DB key " + code);
		return ret;
	}

	public static SecurityLevel findByCode (int code)
	{
		return levelsByCode.get (code);
	}


	// --- returns EnumSecurityLevel.LOW or EnumSecurityLevel.MEDIUM or etc.
	@Override
	public String toString()
	{
		return "EnumSecurityLevel." + key;
	}

	public int getCode()
	{
		return code;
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


	private SecurityLevel (int code, int captionResId, String key)
	{
		this.code = code;
		this.caption = AppMain.getInstance().getString (captionResId);
		this.key = key;
		levelsByCode.put (this.code, this);
	}


	public static final SecurityLevel low = new SecurityLevel (1, R.string.cla_security_level_title_low, "LOW");
	public static final SecurityLevel medium = new SecurityLevel (2, R.string.cla_security_level_title_medium, "MEDIUM");
	public static final SecurityLevel high = new SecurityLevel (3, R.string.cla_security_level_title_high, "HIGH");
}
