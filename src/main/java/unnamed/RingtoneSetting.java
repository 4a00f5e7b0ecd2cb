/*
 * Ringtone level setting stored as the level's int code. get maps the code back and falls back to
 * the constructor's default when no level matches, so a stored 25 yields that default; set stores
 * the new code and marks it dirty.
 */
package unnamed;

import java.util.Map;

public class RingtoneSetting extends IntPreference
{
	private RingtoneLevel defaultRingtone;


	public RingtoneSetting (SettingsStore store, Map<String, Setting> settingsMap, String key, RingtoneLevel defaultRingtone)
	{
		super (store, settingsMap, key, defaultRingtone.getCode());

		this.defaultRingtone = defaultRingtone;
	}




	public RingtoneLevel get()
	{
		RingtoneLevel ret = RingtoneLevel.fromCode (value);
		return ret == null ? defaultRingtone : ret;
	}

	public void set (RingtoneLevel ringtone)
	{
		this.value = ringtone.getCode();
		markDirty();
	}
}
