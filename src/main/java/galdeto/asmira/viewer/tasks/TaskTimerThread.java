/*
 * A single worker thread scans a shared task list every checking period, runs each task whose
 * deadline has passed, and removes it once it has run. Callers build the object, add tasks with
 * their own delays, and must call start before anything runs. Pausing skips scans but keeps the
 * sleep cycle, while cancelling ends the loop.
 */
package galdeto.asmira.viewer.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TaskTimerThread {

    /**
     * Scans are this far apart, so a task can run up to about one period after its deadline.
     */
    private long checkingPeriodMs = 1000;
    private Thread thread;
    // Tasks are added and cancelled from other threads while the worker copies and removes them.
    private List<Task> tasks;
    private volatile boolean isPaused = false;
    private volatile boolean isCancelled = false;

    public TaskTimerThread() {
        init();
    }

    public TaskTimerThread(long checkingPeriodMs) {
        this.checkingPeriodMs = checkingPeriodMs;
        init();
    }

    private void init() {
        tasks = Collections.synchronizedList(new ArrayList<>());
        // The thread is only created here, and start may be called just once, since a second
        // Thread.start throws.
        thread = new Thread(() -> {
            try {
                while (!isCancelled) {

                    if (!isPaused) {
                        // Iterate over a copy of the list, since processed tasks are removed from it inside the loop.

                        for (Task task :  new ArrayList<>(tasks)) {
                            if (task.isReady()) {
                                Timber.d("Running task %s", task);
                                task.run();
                            }
                            if (task.isProcessed()) {
                                Timber.d ("Clearing out task %s", task);
                                tasks.remove(task);
                            }
                            if (isCancelled) {
                                break;
                            }
                        }
                    }
                    // Cancel sets a flag without interrupting, so a cancel during the sleep still
                    // waits out the period.
                    if (!isCancelled) {
                        Thread.sleep(checkingPeriodMs);
                    }
                }
            } catch (InterruptedException e) {
                // Any interrupt ends the worker for good.
                e.printStackTrace();
            }

            Timber.d("TaskTimerThread has finished!");
        });
    }

    public void start() {
        thread.start();
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public void cancel() {
        isCancelled = true;
    }

    public void addTask(Task newTask) {
        tasks.add(newTask);
    }

    /**
     * This only stops tasks still in the list, because run posts or runs the work before the scan
     * removes it.
     */
    public void cancelTask(Task task) {
        if (!tasks.remove(task)) {
            Timber.d("Couldn't cancel task %s, it wasn't scheduled.", task);
        }
    }

    public static class Task {
        private long timeToRunNano;
        private boolean isProcessed;
        private Runnable runnable;
        private Handler mainHandler;

        public Task(long delayMs, Runnable runnable) {
            init(delayMs, runnable, true);
        }

        public Task(long delayMs, Runnable runnable, boolean runOnMainThread) {
            init(delayMs, runnable, runOnMainThread);
        }

        private void init(long delayMs, Runnable runnable, boolean runOnMainThread) {
            this.runnable = runnable;
            // The deadline is fixed when the task is built, not when it is added, so 250 ms adds
            // 250,000,000 ns to the time of construction.
            timeToRunNano = System.nanoTime() + delayMs * 1000000;
            if (runOnMainThread) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        boolean isReady() {
            return System.nanoTime() >= this.timeToRunNano;
        }

        boolean isProcessed() {
            return isProcessed;
        }

        void run() {
            if (mainHandler != null) {
                mainHandler.post(runnable);
            } else {
                runnable.run();
            }

            // Main-thread tasks count as processed once posted, even if the main thread has not
            // run them yet.
            isProcessed = true;
        }
    }
}
