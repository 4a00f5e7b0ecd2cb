/*
 * Passes connection events on to a ServerConnection listener, catching and logging anything the
 * listener throws so it never reaches the caller. Each notify method maps one event to one
 * listener method: connected to onOpened, received bytes to onBytesReceived, connect errors to
 * onConnectionError and disconnects to onConnectionFailure.
 */
package unnamed;

public class SocketeerCallbackForwarder {

    private static final TagLogger log = new TagLogger("SocketeerCallbacker");

    private ServerConnection listener;

    public SocketeerCallbackForwarder(final ServerConnection listener) {
        this.listener = listener;
    }


    public void notifyConnected() {
        try {
            this.listener.onOpened();
        } catch (Throwable t) {
            SocketeerCallbackForwarder.log.error("Error in onSocketeerConnectedToServer. Ignoring.", t);
        }
    }

    public void notifyPacketReceived(final byte[] rawPacket) {
        try {
            listener.onBytesReceived(rawPacket);
        } catch (Throwable t) {
            SocketeerCallbackForwarder.log.error("Error in onSocketeerReceivedPacket. Ignoring.", t);
        }
    }

    public void notifyConnectError(final Throwable error) {
        try {
            listener.onConnectionError(error);
        } catch (Throwable t) {
            SocketeerCallbackForwarder.log.error("Error in onSocketeerConnectError. Ignoring.", t);
        }
    }

    public void notifyDisconnected(final ConnectionError disconnectType) {
        try {
            listener.onConnectionFailure(disconnectType);
        } catch (Throwable t) {
            SocketeerCallbackForwarder.log.error("Error in onSocketeerDisconnectedFromServer. Ignoring.", t);
        }
    }

}
