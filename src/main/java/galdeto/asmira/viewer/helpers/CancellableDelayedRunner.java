package galdeto.asmira.viewer.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * Ensures a task is ran after a specific delay.
 * If the runner is cancelled, then the task will not be run, and it can be executed again with a fresh delay added
 */
public class CancellableDelayedRunner {
    private Handler handler;
    private Runnable task;
    private long delay;
    private boolean isCancelled = false;
    private boolean isRunning = false;

    /**
     *
     * @param delay delay in milliseconds
     */
    public CancellableDelayedRunner(long delay, Runnable runnable) {
        // The task runs on the creating thread's looper, or on the main looper if that thread has
        // none.
        Looper looper = Looper.myLooper();
        if (looper == null)
            looper = Looper.getMainLooper();
        handler = new Handler(looper);
        this.delay = delay;
        this.task = runnable;
    }

    public void execute() {
        // Calls after the first are ignored until cancel(), so a pending delay is never restarted.
        if (!isRunning) {
            isCancelled = false;
            handler.postDelayed(task, this.delay);
            isRunning = true;
        }
    }

    public void cancel() {
        if (!isCancelled) {
            isCancelled = true;
            handler.removeCallbacks(task);
            isRunning = false;
        }
    }

    public boolean isCancelled() {
        return isCancelled;
    }
}
