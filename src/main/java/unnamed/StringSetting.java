/*
 * String setting stored as-is, with debug logging on creation, load, save, read and write. set and
 * setValue mark it dirty, while deserialize replaces the value without doing so.
 */
package unnamed;

import java.util.Map;

public class StringSetting extends Setting
{
	private String value;


	public StringSetting (SettingsStore store, Map<String, Setting> settingsMap, String key, String value)
	{
		super (store, settingsMap, key);
		this.value = value;
		AppLog.debug("DEBUG", "== string new '" + this.key + "' to " + value);
	}




	@Override
	public String serialize()
	{
		AppLog.debug("DEBUG", "== string save '" + this.key + "' to " + value);
		// Returned unchanged, so a null value reaches the store as null.
		return value;
	}
	

	@Override
	void deserialize (String value)
	{
		AppLog.debug("DEBUG", "== string load '" + this.key + "' from " + value + " --- before = " + this.value);
		this.value = value;
	}
	

	
	public String get() { return getValue(); }

	public void set (String value) { setValue (value); }

	public String getValue()
	{
		AppLog.debug("DEBUG", "== string get '" + this.key + "' -- " + value);
		return value;
	}

	
	public void setValue (String value)
	{
		AppLog.debug("DEBUG", "== string set '" + this.key + "' to " + value + " --- before = " + this.value);
		this.value = value;
		markDirty();
	}
	

	/**
	 * Calls equals on the stored value, so a null stored value throws NullPointerException, while
	 * a null argument gives false.
	 */
	public boolean valueEquals (String other)
	{
		AppLog.debug("DEBUG", "== string equals '" + this.key + "' from " + other + " --- before = " + value);
		return value.equals (other);
	}
}
