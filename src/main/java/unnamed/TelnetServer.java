package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** 
 Listener for telnet clients. It accepts connections on a socket and starts a client for each one
 */
public class TelnetServer implements Runnable
{
    /** Ports of the debug consoles; they listen on the loopback address only. */
    public static final int COMM_CONSOLE_PORT = 9321;
    public static final int SERVICE_CONSOLE_PORT = 9322;
    public static final int APP_CONSOLE_PORT = 9323;

    /**
     * Volatile so that a stopServer call from another thread is seen by the accept loop.
     */
    public volatile boolean running;
    public ServerSocket serverSocket;
    public TelnetListener consoleHandler;

    /**
     * Closing the socket makes a blocked accept throw, letting the loop see that running is false
     * and end.
     */
    public void stopServer() {
        this.running = false;
        try {
            this.serverSocket.close();
        }
        catch (IOException e) {
        }
    }

    /** Serves the console on the loopback port in a daemon thread; null when the port cannot be had. */
    public static TelnetServer start(int port, TelnetListener console) {
        try {
            TelnetServer server = new TelnetServer();
            // A backlog of 0 makes ServerSocket use its default queue length. Binding to loopback
            // makes the console unreachable from other hosts.
            server.serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            server.consoleHandler = console;
            server.running = true;
            Thread thread = new Thread(server, "DebugARTelnet");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
            return server;
        }
        catch (IOException e) {
            AppLog.d("DebugARTelnet", "Unable to listen on port "+port+": "+e.toString());
            return null;
        }
    }

    @Override
    public void run() {
        while (this.running) {
            try {
                Socket clientSocket = this.serverSocket.accept();
                // Running is checked again because stopServer may have run while accept was
                // blocked; a connection accepted then gets no client.
                if (this.running && clientSocket != null) {
                    new TelnetClient(clientSocket, this.consoleHandler);
                }
            }
            catch (IOException e)  {
                // After stopServer, accept fails here once and the failure is logged before the
                // loop ends.
                AppLog.d("DebugARTelnet", "Error accepting a connection: "+e.toString());
                e.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                AppLog.d("DebugARTelnet", "Error creating processor object: "+e.toString());
                e.printStackTrace();
            }
            catch (InstantiationException e) {
                AppLog.d("DebugARTelnet", "Error creating processor object: "+e.toString());
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                AppLog.d("DebugARTelnet", "Error creating processor object: "+e.toString());
                e.printStackTrace();
            }
        }

        // Make sure the stop has happened
        try {
            // Closing a ServerSocket that is already closed has no effect.
            this.serverSocket.close();
        }
        catch (IOException e) {
        }
    }

}
