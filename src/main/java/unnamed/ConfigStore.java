package unnamed;

/**
 * Abstraction for a configuration store.
 */
public interface ConfigStore {

    /**
     * @param userid A userprofile id
     * @param key An object key.
     * @return String The value at the given user and key, or null if no value exists.
     */
    String getString(UserProfileId userid, String key);

    /**
     * Store an object with a user id and key as a lookup.
     * @param userid A userprofile id
     */
    void putKeyed(UserProfileId userid, CertId id, byte [] value,
                  String key);

    /**
     * Store an object with a user id and key as a lookup.
     * @param userid A userprofile id
     */
    void putString(UserProfileId userid, String key, String value);

    /**
     * Get an object by id, or null if no such id exists.
     *
     * @param userid A userprofile id
     * @param id Key by which the object to retrieve is identified.
     */
    byte [] getKeyed(UserProfileId userid, CertId id);

    /**
     * Removes the value stored for the given user and key.
     */
    void remove(UserProfileId user, String key);

    /**
     * Erases the value stored for the given user and key.
     */
    void erase(UserProfileId user, String key);
}
