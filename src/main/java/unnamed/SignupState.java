/*
 * Sign-up progress states, each tied to a fixed integer code, with fromCode mapping a code back to
 * its state.
 */
package unnamed;

public enum SignupState {
    NOT_STARTED(1),
    STARTED(20),
    NEED_AUTHENTICATION(50),
    COMPLETED(99),
    ERROR(101),
    ;

    public final int code;

    private SignupState(final int code) {
        this.code = code;
    }

    public static SignupState fromCode(final int c) {
        if (c == NOT_STARTED.code) { return NOT_STARTED; }
        if (c == STARTED.code) { return STARTED; }
        if (c == NEED_AUTHENTICATION.code) { return NEED_AUTHENTICATION; }
        if (c == COMPLETED.code) { return COMPLETED; }
        if (c == ERROR.code) { return ERROR; }
        // Any code other than 1, 20, 50, 99 or 101 ends here; e.g. fromCode(2) throws a
        // RuntimeException.
        throw new RuntimeException("Invalid SignupState value " + c);
    }
}
