package unnamed;

import java.util.HashMap;
import java.util.Map;

/*===============================================================================
Class to manage the settings to be stored somewhere.

The purpose of this abstract class is to provide a way to deal with settings more coherently
===============================================================================*/
public abstract class SettingsStore {
	
	/**
	 * Passed to every Setting built by the factory methods below. save and load walk only the
	 * entries in this map, in HashMap order, which is unspecified.
	 */
	protected Map<String, Setting> settings = new HashMap<String, Setting>();

	
    public SettingsStore() {		
	}


    /**
     * Each factory hands the new setting this store and its map, tying the setting to this store's
     * save and load.
     */
    public SecurityLevelSetting newSecurityLevelSetting(String key, SecurityLevel value) {
    	return new SecurityLevelSetting(this, this.settings, key, value);
    }

    
    public RingtoneSetting newRingLevelSetting(String key, RingtoneLevel value) {
    	return new RingtoneSetting(this, this.settings, key, value);
    }

    
    public StringSetting newStringSetting(String key, String value) {
    	return new StringSetting(this, this.settings, key, value);
    }

    
    public IntSetting newIntSetting(String key, int value) {
    	return new IntSetting(this, this.settings, key, value);
    }
    
    
    public BooleanSetting newBooleanSetting(String key, boolean value) {
    	return new BooleanSetting(this, this.settings, key, value);
    }
        
    
    public ByteArraySetting newBytesSetting(String key, byte[] value) {
    	return new ByteArraySetting(this, this.settings, key, value);
    }
        

	/**
     * Does the actual saving of this
     * Implemented by subclasses
     */
	public abstract void save();

	
	
	/**
     * Does the actual loading of this
     * Implemented by subclasses
     */
	public abstract void load();
    
}
