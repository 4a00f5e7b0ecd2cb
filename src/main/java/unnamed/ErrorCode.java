package unnamed;

/**
 * One numbered error the server can answer with, and its description.
 */
public class ErrorCode {
    /**
     * ErrorMessages finds this entry by code through ErrorCodes.registry.
     */
    public final int code;
    public final String description;

    public ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
