package unnamed;

/**
 * Fixed set of connection failure kinds, each pairing a short code string with a longer
 * human-readable description.
 */
public final class ConnectionError {
    public static final ConnectionError NETWORK_ERROR =
        new ConnectionError("NetworkError", "Network error");
    public static final ConnectionError EOF_RECEIVED =
        new ConnectionError("EOF", "Received EOF on connection");
    public static final ConnectionError CERTIFICATE_ERROR =
        new ConnectionError("CertificateException", "Certificate error while connecting to server");
    public static final ConnectionError MALFORMED_PACKET =
        new ConnectionError("MalformedPacket", "Malformed packet");
    public static final ConnectionError CLIENT_INTERNAL_ERROR =
        new ConnectionError("ClientInternalError", "Internal error");
    public static final ConnectionError CLIENT_INITIATED =
        new ConnectionError("ClientInitiated", "Connection closed by client");
    public static final ConnectionError UNKNOWN =
        new ConnectionError("Unknown", "Unknown");

    /**
     * Short identifier of the failure, such as NetworkError or EOF, kept beside the longer
     * description text.
     */
    private String code;
    private String description;
    /**
     * The constructor is private, so the seven constants above are the only instances and can be
     * compared by reference.
     */
    private ConnectionError(String code, String description) {
        this.code = code;
        this.description = description;
    }
}
