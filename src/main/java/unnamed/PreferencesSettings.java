package unnamed;

import android.content.SharedPreferences;

import cloud.dorralio.app.AppMain;

import java.util.Map;

/*===============================================================================
Class to manage items that go into SharedPreferences

Each setting is stored as a string under its key.
===============================================================================*/
public class PreferencesSettings extends SettingsStore {

	protected SharedPreferences prefs;
	
	public PreferencesSettings(String sharedPrefName, int sharedPrefMode) {
		super();
		
		// Preferences are fetched at construction, so the AppMain instance must already exist.
		this.prefs = AppMain.getInstance().getSharedPreferences(sharedPrefName, sharedPrefMode);
	}
	
	/**
     * Saves all settings into SharedPreferences
     */
	@Override
	public void save() {
		SharedPreferences.Editor prefEditor;
		prefEditor = this.prefs.edit();


		// All values go through one editor, so the commit below writes them together.
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			Setting setting = entry.getValue();
			prefEditor.putString(setting.key, setting.serialize());
		}
		
		// commit writes synchronously and reports failure; a failed save is logged and then
		// thrown, while load never throws for missing keys.
		if (!prefEditor.commit()) {
			AppLog.d("Settings", "Failed to save settings");
			throw new RuntimeException("Failed to write values into SharedPreferences");
		}
	}

	

	/**
     * Loads all settings from SharedPreferences
     */
	@Override
	public void load() {
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			if (prefs.contains(entry.getKey())) {
				Setting setting = entry.getValue();
				// Keys absent from the preferences leave the setting untouched.
				setting.deserialize(this.prefs.getString(setting.key, ""));
			}
		}
	}
}
