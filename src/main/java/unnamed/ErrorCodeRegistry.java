/*
 * Map from a numeric code to an ErrorCode that refuses duplicates. register builds the ErrorCode
 * and throws a RuntimeException if the number is already taken; otherwise it stores and returns
 * it. get returns null for an unregistered number.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Used by ErrorCodes to create and register ErrorCodes.
 */
public class ErrorCodeRegistry {
    private Map<Integer, ErrorCode> codes;

    public ErrorCodeRegistry() {
        this.codes = new HashMap<>();
    }

    public ErrorCode get(int code) {
        return this.codes.get(code);
    }

    public ErrorCode register(int code, String description) {
        ErrorCode errorCode = new ErrorCode(code, description);
        if (this.codes.containsKey(code))
            throw new RuntimeException("Trying to add duplicate error code");
        this.codes.put(code, errorCode);
        return errorCode;
    }
}
