/*
 * Central registry of application settings held in static fields, split between a
 * preferences-backed primary store and a database-backed secondary store; each setting is created
 * by its store's factory method with a key and a default value. Stored values are read into the
 * settings when the class is initialised, and the secondary store is loaded or saved only when the
 * database helper reports itself open.
 */
package unnamed;

import cloud.dorralio.app.AppMain;

public class Settings2
{
	/**
	 * Both stores must be created before the setting fields below, whose initialisers call their
	 * factory methods.
	 */
	static SettingsStore primaryStore = new PreferencesSettings ("cloudalertappsettings", 0);
	static SettingsStore secondaryStore = new DatabaseSettings();

	public static ByteArraySetting dbCrypto = primaryStore.newBytesSetting ("dbCrypto", new byte[0]);


	public static SecurityLevelSetting securityLevel = primaryStore.newSecurityLevelSetting ("seclev", SecurityLevel.low);








	public static BooleanSetting configured = primaryStore.newBooleanSetting ("configured", false);

	public static BooleanSetting notificonAlwaysShow = primaryStore.newBooleanSetting ("notificonalwaysshow", true);


	public static BooleanSetting diagnosticsActive = primaryStore.newBooleanSetting ("diagnosticsactive", false);



	public static StringSetting subUuid				 = primaryStore.newStringSetting ("subuuid", "");

	public static StringSetting authenticationType   = primaryStore.newStringSetting ("authenticationtype", "notset");

	public static StringSetting pushToken = primaryStore.newStringSetting ("pushtoken", "");




	public static RingtoneSetting alertsRingLevel = secondaryStore.newRingLevelSetting ("defaultRingtone_alerts_level", RingtoneLevel.loudBeep);
	public static BooleanSetting alertsVibrate = secondaryStore.newBooleanSetting ("defaultRingtone_alerts_vibrate", true);
	public static StringSetting alertsRingtoneName = secondaryStore.newStringSetting ("defaultRingtone_alerts_ringtone", "");

	public static RingtoneSetting promosRingLevel = secondaryStore.newRingLevelSetting ("defaultRingtone_promos_level", RingtoneLevel.quietBeep);
	public static BooleanSetting promosVibrate = secondaryStore.newBooleanSetting ("defaultRingtone_promos_vibrate", true);
	public static StringSetting promosRingtoneName = secondaryStore.newStringSetting ("defaultRingtone_promos_ringtone", "");

	public static RingtoneSetting notifsRingLevel = secondaryStore.newRingLevelSetting ("defaultRingtone_notifs_level", RingtoneLevel.normalBeep);
	public static BooleanSetting notifsVibrate = secondaryStore.newBooleanSetting ("defaultRingtone_notifs_vibrate", true);
	public static StringSetting notifsRingtoneName = secondaryStore.newStringSetting ("defaultRingtone_notifs_ringtone", "");

	public static IntSetting lockoutTime = secondaryStore.newIntSetting ("lockoutTime", 5);


	public static void loadAll()
	{
		primaryStore.load();

		// Load the secondary store
		if (AppMain.getInstance().getDatabaseHelper().isOpen())
		{
			// Loading also needs the controller open; otherwise the secondary settings keep their
			// defaults.
			if (AppMain.getInstance().getController().isOpen())
				secondaryStore.load();
		}
	}


	/**
	 * Unlike loadAll, saving the secondary store checks only the database helper, not the
	 * controller.
	 */
	public static void saveAll()
	{
		primaryStore.save();

		// Save secondary store
		if (AppMain.getInstance().getDatabaseHelper().isOpen())
			secondaryStore.save();
	}


	/**
	 * Static initialisers run in textual order, so this comes after every field and loading finds
	 * all settings already created.
	 */
	static
	{
		loadAll();
	}
}
