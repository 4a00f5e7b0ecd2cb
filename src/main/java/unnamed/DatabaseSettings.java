package unnamed;

import java.util.Map;

/*===============================================================================
Class to manage items that go into the database settings table
===============================================================================*/
public class DatabaseSettings extends SettingsStore {

	
	/**
     * Saves all settings into database
     */
	@Override
	public void save() {
		// Writes every entry in the map under the setting's own key; the map key itself is not
		// used here.
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			Setting setting = entry.getValue();
			MessageStore.putSetting(setting.key, setting.serialize());
		}
	}

	

	/**
     * Loads all settings from database
     */
	@Override
	public void load() {
		// Settings absent from the database keep their current in-memory values.
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			if (MessageStore.hasSetting(entry.getKey())) {
				Setting setting = entry.getValue();
				setting.deserialize(MessageStore.getSetting(setting.key));
			}
		}
	}
	
}
