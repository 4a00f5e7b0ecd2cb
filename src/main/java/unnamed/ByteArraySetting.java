package unnamed;

import java.util.Map;

/**
 * Byte array value, stored as hex text.
 */
public class ByteArraySetting extends Setting
{
	private byte[] bytes;


	public ByteArraySetting (SettingsStore store, Map<String, Setting> settingsMap, String key, byte[] bytes)
	{
		super (store, settingsMap, key);
		this.bytes = bytes;
	}

	@Override
	public String serialize()
	{
		// The array is held by reference: changes made to the result of get are not marked
		// dirty.
		return HexCodec.toHex (bytes);
	}
	

	@Override
	void deserialize (String value)
	{
		this.bytes = HexCodec.decodeToBytes (value);
	}
	

	
	public byte[] get()
	{
		return bytes;
	}

	
	/**
	 * Changes are marked dirty only through this setter.
	 */
	public void set(byte[] bytes)
	{
		this.bytes = bytes;
		markDirty();
	}
}
