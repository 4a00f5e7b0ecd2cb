/*
 * Integer setting that adds a read accessor over the inherited value and offers no setter.
 */
package unnamed;

import java.util.Map;

public class IntSetting extends IntPreference
{
	public IntSetting (SettingsStore store, Map<String, Setting> settingsMap, String key, int value)
	{
		super (store, settingsMap, key, value);
	}


	public int getValue()
	{
		return value;
	}
}
