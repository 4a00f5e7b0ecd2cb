/*
 * Runs a TimeoutCallback once on the main thread after a delay, unless it is cancelled first. The
 * callback fires only while armed is set; cancel clears the flag and also removes the pending
 * post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class DelayedTask extends Handler implements Runnable {

    private AtomicBoolean armed = new AtomicBoolean(false);
    private TimeoutCallback callback;

    private DelayedTask(TimeoutCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void run() {
        if (armed.get()) {
            callback.onFire();
        }
    }

    /**
     * Arms the task before posting, so run cannot see the flag unset; the handler posts the task
     * itself as its own Runnable.
     */
    public static DelayedTask schedule(TimeoutCallback callback, long delay) {
        DelayedTask task = new DelayedTask(callback);
        task.armed.set(true);
        task.postDelayed(task, delay);
        return task;
    }

    public void cancel() {
        armed.set(false);
        removeCallbacks(this);
    }
}
