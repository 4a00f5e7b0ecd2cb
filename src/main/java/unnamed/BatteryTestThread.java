/*
 * A named, non-daemon thread that its own constructor starts, then waits in steps of delayMillis
 * until cancel is called. On exit it sets finished and clears the static instance field, which the
 * shown code never assigns itself.
 */
package unnamed;

public class BatteryTestThread extends Thread {

    public static BatteryTestThread instance = null;
    private volatile long delayMillis;
    private volatile boolean stopRequested;
    private volatile boolean finished;

    public BatteryTestThread(long delay) {
        this.delayMillis = delay;
        this.stopRequested = false;
        this.finished = false;
        setDaemon(false);
        setName("DebugBatteryTest");
        start();
    }

    @Override
    public void run() {
        try {
            while (!stopRequested) {
                synchronized (this) {
                    // With a delay of zero or less no wait happens, and the loop repeats without
                    // pausing.
                    if (delayMillis > 0) {
                        try {
                            wait(delayMillis);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        } finally {
            finished = true;
            instance = null;
        }
    }

    /**
     * Only sets the flag; the loop notices it after the current wait ends, up to delayMillis
     * later.
     */
    public void cancel() {
        stopRequested = true;
    }
}
