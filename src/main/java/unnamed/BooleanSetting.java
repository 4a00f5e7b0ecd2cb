/*
 * Boolean setting kept in memory and turned to and from text by the ActivityLauncher flag helpers
 * when its store saves or loads it. Writes through set or setValue mark it dirty, while
 * deserialize replaces the value without doing so.
 */
package unnamed;

import java.util.Map;

public class BooleanSetting extends Setting
{
	private boolean value;


	public BooleanSetting (SettingsStore store, Map<String, Setting> settingsMap, String key, boolean value)
	{
		super (store, settingsMap, key);
		this.value = value;
		AppLog.debug("DEBUG", "== boolean new'" + this.key + "' default " + value);
	}


	@Override
	public String serialize()
	{
		return ActivityLauncher.toFlag (value);
	}

	@Override
	void deserialize (String value)
	{
		// The current value is passed as parseFlag's second argument.
		this.value = ActivityLauncher.parseFlag (value, this.value);
		AppLog.debug("DEBUG", "== boolean load'" + this.key + "'  " + value + " => " + this.value);
	}
	
	

	
	public boolean get() { return getValue(); }

	public void set (boolean value) { setValue (value); }

	public boolean getValue()
	{
		AppLog.debug("DEBUG", "== boolean get'" + this.key + "'");
		return value;
	}

	
	public void setValue (boolean value)
	{
		AppLog.debug("DEBUG", "== boolean set'" + this.key + "' to " + value);
		this.value = value;
		// Sets the dirty flag, which deserialize never does, so freshly loaded values stay clean.
		markDirty();
	}
}
