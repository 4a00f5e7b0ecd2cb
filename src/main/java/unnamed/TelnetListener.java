/*
 * Callbacks from TelnetClient: one on connect, then one for each command line it does not handle
 * itself.
 */
package unnamed;

public interface TelnetListener {
   public void onConnect(TelnetClient client);
   public void onLine(TelnetClient client, String line);
}
