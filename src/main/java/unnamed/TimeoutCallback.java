/*
 * A single callback that DelayedTask runs on the main thread when its delay elapses.
 */
package unnamed;

public interface TimeoutCallback {
    public void onFire();
}
