/*
 * Receives a single CommEvent through onMessage; implementors decide its handling.
 */
package unnamed;

public interface MessageCallback2 {
    public void onMessage(CommEvent msg);
}
