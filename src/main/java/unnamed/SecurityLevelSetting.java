/*
 * Security level setting stored as its int code; get converts back through fromCode, so a stored
 * code outside 1 to 3 throws.
 */
package unnamed;

import java.util.Map;

public class SecurityLevelSetting extends IntPreference
{
	public SecurityLevelSetting (SettingsStore store, Map<String, Setting> settingsMap, String key, SecurityLevel securityLevel)
	{
		super (store, settingsMap, key, securityLevel.code);
	}



	public SecurityLevel get ()
	{
		return SecurityLevel.fromCode (value);
	}

	public void set (SecurityLevel level)
	{
		this.value = level.code;
		markDirty();
	}
}
