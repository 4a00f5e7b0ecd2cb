/*
 * Declares the known error codes as constants and registers each one with a single shared
 * ErrorCodeRegistry inside the static initializer. Every constant can therefore also be looked up
 * by its number through registry.get.
 */
package unnamed;

/**
 * All error codes and their String descriptions.
 */
public class ErrorCodes {
    /**
     * Declared before the static block so it already exists when the block runs, because Java runs
     * static initializers in textual order.
     */
    protected static final ErrorCodeRegistry registry = new ErrorCodeRegistry();
    public static final ErrorCode OK;
    public static final ErrorCode SERVER_ERROR;
    public static final ErrorCode SIGNUP_ALREADY_COMPLETED;
    public static final ErrorCode NONEXISTENT_SIGNUP_REQUEST;
    public static final ErrorCode BAD_AUTH_CODE;
    public static final ErrorCode INVALID_PHONE_NUMBER;
    public static final ErrorCode INVALID_EMAIL;
    public static final ErrorCode AUTH_FAILED;
    public static final ErrorCode NOT_AUTHENTICATED;
    public static final ErrorCode PHONE_REASSIGNED;
    public static final ErrorCode SUBCERT_NOT_FOUND;
    public static final ErrorCode SUBCERT_EXPIRED;
    public static final ErrorCode SUBCERT_STALE;
    public static final ErrorCode DUPLICATE_MESSAGE_ID;

    static {
        // A repeated number makes register throw, which makes initialization of the whole class
        // fail.
        OK = registry.register(0x00, "OK");
        //*** Server errors
        SERVER_ERROR = registry.register(0x80, "Server Error");
        SIGNUP_ALREADY_COMPLETED = registry.register(0x81, "Signup Already Completed");
        NONEXISTENT_SIGNUP_REQUEST = registry.register(0x82, "Nonexistent Signup Request");
        BAD_AUTH_CODE = registry.register(0x83, "Bad authentication code");
        INVALID_PHONE_NUMBER = registry.register(0x84, "Invalid phone number");
        INVALID_EMAIL = registry.register(0x85, "Invalid email address");
        AUTH_FAILED = registry.register(0x86, "Authentication failed");
        NOT_AUTHENTICATED = registry.register(0x87, "Not authenticated");
        PHONE_REASSIGNED = registry.register(0x88, "Phone number reassigned");
        SUBCERT_NOT_FOUND = registry.register(0x89, "SubCertId not found");
        SUBCERT_EXPIRED = registry.register(0x8a, "SubCertId expired");
        SUBCERT_STALE = registry.register(0x8b, "SubCertId stale");
        DUPLICATE_MESSAGE_ID = registry.register(0x8c, "Duplicate message ID");
    }
}
