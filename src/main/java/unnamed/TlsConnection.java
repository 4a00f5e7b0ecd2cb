package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Moves the bytes of a ServerConnection on its own thread: connects through SslConnector, splits
 * what arrives into packets, drops a link that stays silent for Strings.idleTimeout and connects
 * again Strings.reconnectDelay after a drop.
 */
public class TlsConnection implements Runnable, TimerListener {

    private static final TagLogger LOG = new TagLogger("TlsConnection");

    private final SocketeerCallbackForwarder events;
    private final boolean daemon;
    private final DelayTimer idleTimer;
    private final Sleeper sleeper = new Sleeper();
    /**
     * Serializes send so that the bytes of two packets never interleave on the output stream.
     */
    private final Object writeLock = new Object();

    private String host;
    private int port;
    private Thread thread = null;
    private boolean keepConnected = false;
    /**
     * These fields are written by callers and read by the connection thread, which is why they are
     * volatile.
     */
    private volatile boolean closing = false;
    private volatile boolean reconnectNow = false;
    private volatile ConnectionError dropReason = null;
    private volatile Socket socket = null;
    private volatile long connectedAt = 0;

    public TlsConnection(ServerConnection listener, boolean daemon) {
        this.events = new SocketeerCallbackForwarder(listener);
        this.daemon = daemon;
        this.idleTimer = new DelayTimer(0, this);
    }

    /** Sets where the next connect goes. */
    public synchronized void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Starts the connection thread unless it is running. With reconnect set the link is made again
     * after every drop until close().
     */
    public synchronized void connect(boolean reconnect) {
        // When the thread is already running, it only picks up the new flags. Clearing closing
        // lets a connect that comes before the thread has stopped keep that same thread running.
        keepConnected = reconnect;
        closing = false;
        if (thread == null) {
            thread = new Thread(this, "TlsConnection");
            thread.setDaemon(daemon);
            thread.start();
        }
    }

    public void send(byte[] data) throws WrappedPacketException {
        // The socket is read once into a local, so a concurrent drop cannot null it between the
        // check and the write. A closed socket then makes the write fail as an IOException.
        Socket s = socket;
        if (s == null) {
            throw new WrappedPacketException("not connected");
        }
        try {
            synchronized (writeLock) {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            throw new WrappedPacketException("send failed", e);
        }
    }

    /** Closes the link for good. */
    public void close() {
        // The flags are set under the lock that stopping() uses, so the thread sees them when it
        // decides whether to loop again.
        synchronized (this) {
            closing = true;
            keepConnected = false;
        }
        closeSocket(ConnectionError.CLIENT_INITIATED);
        // Cuts the reconnect wait short so that the thread ends at once.
        sleeper.wake();
    }

    /** Drops the link; it is made again at once, or after the reconnect delay when wait is set. */
    public void drop(boolean wait) {
        // This is set before the socket closes so the thread sees it when it picks the length of
        // its wait.
        reconnectNow = !wait;
        closeSocket(ConnectionError.CLIENT_INITIATED);
        // When wait is set, nothing wakes the thread, so it sleeps the full
        // Strings.reconnectDelay.
        if (!wait) {
            sleeper.wake();
        }
    }

    /** Connects again at once, to the server last set. */
    public void reconnect() {
        drop(false);
    }

    /** When the current link was made, in milliseconds, or 0 while there is none. */
    public long getTimestamp() {
        return connectedAt;
    }

    @Override
    public void onTimeout(int timerId) {
        LOG.info("no data for " + Strings.idleTimeout + " ms, dropping the link");
        closeSocket(ConnectionError.NETWORK_ERROR);
    }

    private void closeSocket(ConnectionError reason) {
        Socket s = socket;
        if (s != null) {
            // The reason is recorded before the close, so readPackets reports it instead of
            // EOF_RECEIVED or NETWORK_ERROR. With no socket, nothing is recorded.
            dropReason = reason;
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            String host;
            int port;
            // host and port are copied together under the lock, so a setServer that runs at the
            // same time is never seen half done.
            synchronized (this) {
                host = this.host;
                port = this.port;
            }
            // Both flags are reset for each attempt so that an earlier drop does not affect this
            // link.
            reconnectNow = false;
            dropReason = null;
            Socket s = null;
            try {
                if (!SslConnector.isInitialized()) {
                    SslConnector.initialize();
                }
                // Any failure, including an Error, is only reported. The loop then moves on to the
                // reconnect wait.
                s = SslConnector.getInstance().connect(host, port, host, null);
            } catch (Throwable e) {
                events.notifyConnectError(e);
            }
            if (s != null) {
                // The socket is published before closing is checked. A close() that ran before
                // this line found no socket to close, so the socket is closed here instead.
                socket = s;
                if (closing) {
                    closeSocket(ConnectionError.CLIENT_INITIATED);
                }
                connectedAt = System.currentTimeMillis();
                events.notifyConnected();
                ConnectionError reason = readPackets(s);
                // The socket is cleared before listeners hear of the drop, so send already fails
                // with "not connected" by then.
                socket = null;
                connectedAt = 0;
                events.notifyDisconnected(reason);
            }
            // This is checked after every attempt, whether or not it connected.
            if (stopping()) {
                return;
            }
            try {
                // Set by drop(false) or reconnect() to skip the delay.
                sleeper.sleepMillis(reconnectNow ? 0 : Strings.reconnectDelay);
            } catch (InterruptedException e) {
                // An interrupt does not end the thread. Only the stopping check below can end it.
                LOG.warn("reconnect wait interrupted", e);
            }
            if (stopping()) {
                return;
            }
        }
    }

    /** The thread ends once the link is closed for good or not to be made again. */
    private synchronized boolean stopping() {
        // thread is cleared under the same lock that connect uses, so a later connect starts a
        // fresh thread.
        if (closing || !keepConnected) {
            thread = null;
            return true;
        }
        return false;
    }

    /**
     * Hands every complete packet to the listener until the link ends, and tells why it ended.
     */
    private ConnectionError readPackets(Socket s) {
        // The buffer starts at 4096 bytes and doubles whenever it is full (8192, 16384, and so
        // on), so a packet of any size eventually fits.
        byte[] buf = new byte[4096];
        int len = 0;
        try {
            InputStream in = s.getInputStream();
            // The timer is armed before the first read, so a link that never sends anything is
            // still dropped.
            idleTimer.scheduleIn(Strings.idleTimeout);
            while (true) {
                if (len == buf.length) {
                    buf = Arrays.copyOf(buf, buf.length * 2);
                }
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) {
                    // A recorded reason tells a local close apart from the server ending the
                    // stream.
                    return dropReason != null ? dropReason : ConnectionError.EOF_RECEIVED;
                }
                len += n;
                // The timer is rearmed after every read that returned data.
                idleTimer.scheduleIn(Strings.idleTimeout);
                int end;
                // A positive end gives the length of one complete packet at the front of the
                // buffer. For example, with len 10 and a packet of 6 bytes, 6 bytes are delivered,
                // the remaining 4 move to the front and len becomes 4.
                while ((end = PacketIds.findPacketEnd(buf, len)) > 0 && end <= len) {
                    // The packet is copied out because buf is reused and shifted right afterwards.
                    events.notifyPacketReceived(Arrays.copyOf(buf, end));
                    System.arraycopy(buf, end, buf, 0, len - end);
                    len -= end;
                }
                // end keeps the last value findPacketEnd returned. -2 marks bytes that can never
                // form a packet.
                if (end == -2) {
                    return ConnectionError.MALFORMED_PACKET;
                }
            }
        } catch (IOException e) {
            return dropReason != null ? dropReason : ConnectionError.NETWORK_ERROR;
        } finally {
            // The timer is cancelled on every way out, so it cannot fire against the next link.
            idleTimer.cancel();
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }
}
