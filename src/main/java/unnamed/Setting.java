/*
 * Base for typed settings that convert their value to and from text, with a dirty flag that
 * subclasses set on change.
 */
package unnamed;

import java.util.Map;

public abstract class Setting
{
	protected Map<String, Setting> settingsMap;
	public final String key;
	private final SettingsStore store;
	protected boolean dirty = false;


	public Setting (SettingsStore store, Map<String, Setting> settingsMap, String key)
	{
		this.store = store;
		this.settingsMap = settingsMap;
		this.key = key;
		// Registers this setting in the shared map under its key; a second setting with the same
		// key replaces the first.
		this.settingsMap.put (key, this);
	}


	protected void markDirty() { dirty = true; }


	abstract String serialize();
	abstract void deserialize (String input);
}
