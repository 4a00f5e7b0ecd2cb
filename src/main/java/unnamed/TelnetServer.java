package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** 
 Listener for telnet clients. It accepts connections on a socket and starts a client for each one
 */
public class TelnetServer implements Runnable
{
    public boolean running;
    public ServerSocket serverSocket;
    public TelnetListener consoleHandler;

    public void stopServer() {
        this.running = false;
        try {
            this.serverSocket.close();
        }
        catch (IOException e) {
        }
    }

    @Override
    public void run() {
        this.running = true;
        while (this.running) {
            try {
                Socket clientSocket = this.serverSocket.accept();
                if (this.running && clientSocket != null) {
                    new TelnetClient(clientSocket, this.consoleHandler);
                }
            }
            catch (IOException e)  {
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
            this.serverSocket.close();
        }
        catch (IOException e) {
        }
    }

}
