package unnamed;

/**
 * Connection state changes reported to the StateCallbacks of the Communicator.
 */
public enum CommEvent {
    /**
     * Logged by name through the default listener, as in "connection CONNECTED".
     */
    CONNECTED,
    DISCONNECTED,
    AUTHENTICATED,
    CONNECT_FAILED
}
