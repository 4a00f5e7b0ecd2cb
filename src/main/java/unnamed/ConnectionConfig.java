package unnamed;

/**
 * Persisted connection settings and signup progress for a single user profile.
 */
class ConnectionConfig {
    /**
     * Shared by every instance; used only to report a stored certificate that fails to parse
     * during load().
     */
    private static TagLogger logger = new TagLogger("ConnConfig");
    /**
     * Holds in-progress signup values; persisted only while state is anything but COMPLETED.
     */
    final SignupData signup;
    private boolean loaded;

    //*** basic object state
    public final UserProfileId profileId;

    //*** connection lifecycle config
    SignupState state;

    //*** in-progress signup data: all blank if signup complete
    static class SignupData {
        String challengeCode;
        int signupResponseCode;
        String signupMessage;
        int confirmResponseCode;
        String confirmMessage;
        byte[] requestCookie;
        byte[] privateKey;
        byte[] confirmPayload;
        String apiId;
        String email;
        String instanceName;

        SignupData() {
            this.challengeCode = null;
            this.signupResponseCode = -1;
            this.signupMessage = null;
            this.confirmResponseCode = -1;
            this.confirmMessage = null;
            this.requestCookie = null;
            this.privateKey = null;
            this.confirmPayload = null;
            this.apiId = null;
            this.email = null;
            this.instanceName = null;
        }
    }

    //*** user signup data
    String authType;
    String apiId;
    String email;
    String language;

    //*** credentials
    CertId certId;
    Certificate.CertificateBuilder keyPair;
    byte[] encodedKey;

    //*** data store operations
    private final ConfigStore store;
    /**
     * Not set or read by load() or save(); true while the connection is used for a signup.
     */
    boolean signingUp;

    /**
     * Both arguments must be non-null, or an Error is thrown before anything is read from the
     * store.
     */
    ConnectionConfig(UserProfileId profileId, ConfigStore store) {
        //*** object state
        loaded = false;
        signup = new SignupData();

        //*** basic objects
        this.profileId = profileId;
        this.state = SignupState.NOT_STARTED;
        this.store = store;
        authType = null;
        apiId = null;
        this.email = null;
        language = null;
        certId = null;
        encodedKey = null;
        keyPair = null;

        //*** data committal
        this.signingUp = false;

        //*** check values
        if (this.profileId == null) {
            throw new Error("userprofileid was null");
        }
        if (this.store == null) {
            throw new Error("Data provider was null");
        }

        // Runs after the null checks, so load() always has a store and profile id to read with.
        this.load();
    }

    /**
     * Gets an int value with a default. Returns the default if the key is not in the storage provider.
     * @param key The key to get.
     * @param defaultValue The default value to return
     * @return The retrieved value
     */
    private int readInt(String key, int defaultValue) {
        // A value that is present but not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        String value = store.getString(profileId, key);
        if (value == null)
            return defaultValue;
        return Integer.parseInt(value);
    }

    /**
     * Gets a string value without a default. Returns null if the key is not in the storage provider.
     */
    private String readString(String key) {
        return store.getString(profileId, key);
    }

    /**
     * Gets a byte array value without a default. The stored string is decoded to binary.
     */
    private byte[] readBytes(String key) {
        // A missing key reads back as null.
        String value = store.getString(profileId, key);
        return value == null ? null : HexCodec.decodeToBytes(value);
    }

    private CertId readSubId(String key) {
        String s = store.getString(profileId, key);
        if (s == null)
            return null;
        // Stored as a decimal long; a malformed value throws NumberFormatException.
        long l = Long.parseLong(s);
        return new CertId(l);
    }

    /**
     * A null id removes the key rather than storing an empty value, so a later read returns null
     * again.
     */
    private void writeSubId(CertId value, String key) {
        if (value == null)
            store.remove(profileId, key);
        else
            store.putString(profileId, key, ""+value.raw);
    }

    private void writeString(String value, String key) {
        if (value == null)
            store.remove(profileId, key);
        else
            store.putString(profileId, key, value);
    }

    private void writeBytes(byte[] value, String key) {
        if (value == null)
            store.remove(profileId, key);
        else
            store.putString(profileId, key, HexCodec.toHex(value));
    }

    /**
     * Ints are always written, even -1, because the int fields have no null state.
     */
    private void writeInt(int value, String key) {
        store.putString(profileId, key, ""+value);
    }

    /**
     * Loads all the data in this object from the storage provider. Does nothing after the first call.
     */
    public void load() {
        // A second call keeps in-memory values and does not reread the store.
        if (loaded) {
            return;
        }

        //config objects
        String val = store.getString(profileId, "state");
        // A missing state key is treated as NOT_STARTED, so a fresh profile begins signup from
        // scratch.
        state = SignupState.fromCode(val != null ? Integer.parseInt(val):SignupState.NOT_STARTED.code);

        //signup data
        if (state != SignupState.COMPLETED) {
            //only get these signup variables if the state is anything but COMPLETED.
            signup.signupResponseCode = readInt("s.signupReqRespCode", 65535);
            // Missing response codes read back as 65535, not the -1 set by the SignupData
            // constructor.
            signup.signupMessage = readString("s.signupReqRespMsg");
            signup.confirmResponseCode = readInt("s.signupConfirmReqRespCode", 65535);
            signup.confirmMessage = readString("s.signupConfirmReqRespMsg");
            signup.requestCookie = readBytes("s.cookie");
            signup.privateKey = readBytes("s.key");
            signup.confirmPayload = readBytes("s.certInfo");
            signup.apiId = readString("s.phoneNum");
            signup.email = readString("s.email");
            signup.instanceName = readString("s.language");
        }

        //normal data
        authType = readString("type");
        apiId = readString("phoneNum");
        email = readString("email");
        language = readString("language");

        //credentials
        certId = readSubId("subid");
        encodedKey = readBytes("mycert");

        //crypto
        try {
            // Without a stored certificate, keyPair stays null.
            if (encodedKey != null)
                keyPair = new Certificate.CertificateBuilder(encodedKey);
        } catch (CertificateException2 e) {
            // A corrupt certificate is logged and skipped; keyPair stays null and load still
            // completes.
            logger.error("login", "crypto: "+e);
        }

        // Set last, so a parse exception above leaves loaded false and a later call retries.
        loaded = true;
    }

    /** Removes the signup data from the data store. */
    private void clearSignup() {
        // These keys must match the ones written in save() and read in load(), or stale signup
        // data survives completion.
        store.remove(profileId, "s.signupReqRespCode");
        store.remove(profileId, "s.signupReqRespMsg");
        store.remove(profileId, "s.signupConfirmReqRespCode");
        store.remove(profileId, "s.signupConfirmReqRespMsg");
        store.remove(profileId, "s.cookie");
        store.remove(profileId, "s.key");
        store.remove(profileId, "s.certInfo");
        store.remove(profileId, "s.phoneNum");
        store.remove(profileId, "s.email");
        store.remove(profileId, "s.language");
    }

    /**
     * Writes this configuration to the data store.
     */
    public void save() {
        //cleanup signup related stuff if this config is in the completed state.
        if (state == SignupState.COMPLETED) {
            // Removes the signup keys once signup completes, so a later load sees blank signup
            // data.
            clearSignup();
        }

        //signup data
        if (state != SignupState.COMPLETED) {
            //only persist these signup variables if the state is anything but COMPLETED.
            writeInt(signup.signupResponseCode, "s.signupReqRespCode");
            writeString(signup.signupMessage, "s.signupReqRespMsg");
            writeInt(signup.confirmResponseCode, "s.signupConfirmReqRespCode");
            writeString(signup.confirmMessage, "s.signupConfirmReqRespMsg");
            writeBytes(signup.requestCookie, "s.cookie");
            writeBytes(signup.privateKey, "s.key");
            writeBytes(signup.confirmPayload, "s.certInfo");
            writeString(signup.apiId, "s.phoneNum");
            writeString(signup.email, "s.email");
            writeString(signup.instanceName, "s.language");
        }

        //regular data
        writeString(authType, "type");
        writeString(apiId, "phoneNum");
        writeString(email, "email");
        writeString(language, "language");

        //credentials
        writeSubId(certId, "subid");
        writeBytes(encodedKey, "mycert");

        //config objects, written last
        writeInt(state.code, "state");
    }
}
