package unnamed;

/**
 * A DelayTimer pauses for a set amount of time and then fires. Timers may be cancelled, shut down, and rescheduled repeatedly.
 *
 * A timer does nothing until it's scheduled. When it is scheduled, it runs until the timeout is triggered, it is cancelled, or it is rescheduled. Once it times out, the timer does nothing until it is rescheduled again.
 *
 * You may reschedule a timer that is active to change its timeout. If it has already timed out, the timer will start over again as though it was never active.
 *
 * Rescheduling sets the timeout relative to the time of the call.
 *
 * The constructor of the timer immediately starts its thread. Use the shutdown() method to end the thread. Once shutdown() has been called, the timer cannot be re-enabled.
 */
public class DelayTimer extends Thread {
    /**
     * A daemon thread, so it never keeps the JVM alive on its own.
     */
    private static final TagLogger log = new TagLogger("IncrementingDelayTimer");

    private volatile boolean stopped = false;
    private volatile boolean finished = false;
    /**
     * Zero means no deadline is set; all reads and writes happen under the object's lock.
     */
    private long deadline = 0;
    private final int timerId;
    private TimerListener listener;

    /**
     * Creates a timer that notifies the client by calling methods on the listener that has been passed in. The timer id is passed back to the listener to distinguish between different timers.
     *
     * @param timerId A timer ID to distinguish between different timers that have expired.
     * @param listener The thing to notify when the timer expires.
     */
    public DelayTimer(int timerId, TimerListener listener) {
        this.timerId = timerId;
        this.listener = listener;

        this.setDaemon(true);
        this.setName("IncrementingDelayTimer");
        // The thread starts in the constructor, so the listener may be called before the creating
        // code has finished.
        start();
    }

    public void run() {
        try {
            runLoop();
        } finally {
            finished = true;
        }
    }

    private void runLoop() {
        while (!stopped) {
            boolean fireTimeout = false;
            synchronized(this) {
                while (!stopped && !fireTimeout) {
                    try {
                        // With no deadline, the thread waits until scheduleIn or shutdown wakes
                        // it.
                        if (deadline == 0) {
                            try {
                                wait();
                            } catch (InterruptedException ex) {
                                // Woken early; the loop re-checks the state.
                            }
                        } else {
                            long now = System.currentTimeMillis();
                            if (deadline <= now) {
                                // Done waiting
                                fireTimeout = true;
                                // Cleared before firing, so each schedule fires at most once.
                                deadline = 0;
                                continue;
                            }

                            // Wait for a period of time
                            try {
                                // Waits only the remaining time; an early wakeup just recomputes
                                // it.
                                wait(deadline - now);
                            } catch (InterruptedException ex) {
                                // Woken early; the loop re-checks the state.
                            }
                        }
                    } catch (Throwable e) {
                        // An unexpected error is logged and the wait loop keeps running.
                        log.error("Error in loop; restarting", e);
                    }
                }
            }

            // Timeout or hard stop
            if (fireTimeout)
                fire();
        }
    }

    /** Schedules the timer to fire after the given delay. */
    public void scheduleIn(long delayMillis) {
        if (delayMillis < 0) {
            throw new IllegalArgumentException("Delay cannot be negative.");
        }

        synchronized(this) {
            long newDeadline = System.currentTimeMillis()+delayMillis;
            long oldDeadline = this.deadline;
            this.deadline = newDeadline;

            // No wakeup is needed for a later deadline; the waiting thread wakes at the old one
            // and then waits the rest.
            if (oldDeadline == 0) {
                // Timer not running
                this.notifyAll();
            } else if (oldDeadline > newDeadline) {
                // Reschedule timer forward
                this.notifyAll();
            }
        }
    }

    /**
     * Cancels any currently ongoing timeout and places the timer in an inactive state. Has no effect if the timer is not active (and therefore can be safely called even if the timer may have already timed out).
     */
    public void cancel() {
        synchronized(this) {
            // The waiting thread is not woken; it wakes at the old deadline, sees zero and waits
            // again.
            deadline = 0;
        }
    }

    private void fire() {
        try {
             listener.onTimeout(this.timerId);
        } catch (Throwable e) {
            log.error("Error in fire; ignoring", e);
        }
    }

    public void shutdown() {
        // Set before notifying so the woken thread sees the stop and leaves both loops.
        stopped = true;
        synchronized(this) {
            this.notifyAll();
        }
    }
}
