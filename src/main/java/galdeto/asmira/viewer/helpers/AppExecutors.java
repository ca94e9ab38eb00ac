/*
 * Holds one process-wide pair of executors: a single background thread for disk work, and a
 * main-thread executor that posts each task to the main Looper.
 */
package galdeto.asmira.viewer.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One disk executor for database and storage work, and the main thread for UI updates.
 */
public class AppExecutors {
    private static AppExecutors instance;

    /**
     * One thread, so disk tasks run one at a time in the order they were handed in.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Executor() {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    /**
     * synchronized makes the lazy creation happen once across threads.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
