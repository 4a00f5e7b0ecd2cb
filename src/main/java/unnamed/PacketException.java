package unnamed;

/**
 * An exception relating to an exchange of a packet.
 */
public class PacketException extends RuntimeException {
    /**
     * Packet exchange failure that has no underlying cause; see WrappedPacketException for one
     * that does.
     */
    public PacketException() {}
    public PacketException(String details) {
        super(details);
    }
}
