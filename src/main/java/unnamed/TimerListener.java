package unnamed;

/**
 * Told by a DelayTimer when its delay has elapsed.
 */
public interface TimerListener {
    /**
     * Receives the id of the timer whose delay has run out, so a single listener can tell its
     * timers apart.
     */
    void onTimeout(int timerId);
}
