/*
 * Setting holding an int stored as decimal text; the value field is package-visible so subclasses
 * read and update it directly.
 */
package unnamed;

import java.util.Map;

public class IntPreference extends Setting
{
	int value;


	public IntPreference (SettingsStore store, Map<String, Setting> settingsMap, String key, int value)
	{
		super (store, settingsMap, key);
		this.value = value;
	}




	@Override
	public String serialize()
	{
		return Integer.toString (value);
	}


	@Override
	void deserialize (String valueString)
	{
		// Text that is not a decimal int, including an empty string, throws NumberFormatException.
		value = Integer.parseInt (valueString);
	}
}
