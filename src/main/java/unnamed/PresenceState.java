package unnamed;

/**
 * The presence states of a client, each with a numeric code and a label.
 */

public final class PresenceState {
    /**
     * A fixed set of instances, with no public constructor; states can be compared by identity.
     */
    public static final PresenceState ERROR
        = new PresenceState(-1, "ERROR");
    public static final PresenceState OFFLINE
        = new PresenceState(0, "OFFLINE");
    public static final PresenceState ONLINE
        = new PresenceState(1, "ONLINE");
    public static final PresenceState STALE
        = new PresenceState(2, "STALE");

    /** An int representing the state */
    private int code;

    /** A text label */
    private String label;

    /** Creates an instance of the presence type. */
    private PresenceState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /** Returns the presence type for the given code */
    public static PresenceState fromCode(int state) {
        // Only the codes -1 to 2 are mapped; any other code throws an Error rather than returning
        // null.
        switch (state) {
        case -1: return ERROR;
        case 0: return OFFLINE;
        case 1: return ONLINE;
        case 2: return STALE;
        default:
            throw new Error("Internal error - invalid presence state code " + state);
        }
    }

    /** Returns a displayable string for the presence type. */
    @Override
    public String toString() {
        // Returns the label only; the numeric code is not shown.
        return label;
    }
}
