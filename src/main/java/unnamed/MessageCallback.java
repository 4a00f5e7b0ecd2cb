package unnamed;

/**
 * A type of callback for the Communicator that is called on message receipt.
 * Messages are offered to registered {@link MessageCallback}s until one of
 * them returns true from {@link #onPacketReceived(ProtocolMessage)}.
 */
public abstract class MessageCallback extends CommCallback {
	/**	Called when a message is received from the server.
	 * @param packet The received packet, of {@link ProtocolMessage} type.
	 * @return true if the callback handled this packet,
	 * false if otherwise.
	 */
	public abstract boolean onPacketReceived(ProtocolMessage packet);

}
