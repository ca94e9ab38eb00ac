package galdeto.asmira.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;
import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.helpers.AppExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubkeystore.AndroidKeyStoreStandIn;

/**
 * Starts the app the way Android does: the phone's keystore is there first, then the manifest's
 * launcher activity is started, with the manifest's Application already created.
 */
final class AppRun {
    private AppRun() {}

    static ActivityController<? extends AppCompatActivity> start(Intent intent) {
        AndroidKeyStoreStandIn.install();
        // Frames come only as the clock moves (see idle), so endless animations can't hang a run.
        ShadowChoreographer.setPaused(true);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> activityClass =
                    (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends AppCompatActivity> controller =
                    Robolectric.buildActivity(activityClass, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static ActivityController<? extends AppCompatActivity> startLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends AppCompatActivity> controller = start(launch);
        // The shortcuts load on the disk executor, then show on the main thread.
        idleUntil(() -> controller.get().findViewById(R.id.noShortcutInfoText).getVisibility() == View.VISIBLE
                || ((ViewGroup) controller.get().findViewById(R.id.shortcutsRecyclerView)).getChildCount() > 0, 5000);
        return controller;
    }

    /**
     * Recreates the activity as a turn of the phone does. Robolectric then gives the new window
     * its focus at once, before the held-back frames have laid it out (see idle); only that last
     * step is left out, and the next frame lays the window out.
     */
    static void recreate(ActivityController<? extends AppCompatActivity> controller) {
        try {
            controller.recreate();
        } catch (NullPointerException e) {
            if (!"windowFocusChanged".equals(e.getStackTrace()[1].getMethodName())) throw e;
        }
        idle();
    }

    static AppCompatActivity launch() {
        return startLauncher().get();
    }

    /** Taps the launcher screen's add button and hands back the connect dialog's view. */
    static View openConnectDialog(AppCompatActivity launcher) {
        launcher.findViewById(R.id.fab).performClick();
        idle();
        return ((DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("ConnectDialogFragment")).requireView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the middle of a list's row. */
    static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    /** Runs the work on the app's disk executor, as the app does, and hands back its result. */
    static <T> T onDisk(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        AppExecutors.getInstance().diskIO().execute(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Saves a shortcut to demo@127.0.0.1 as the connect dialog does, with its password if one is given. */
    static ServerShortcut saveShortcut(String nickname, int port, String password) {
        ServerShortcut shortcut = new ServerShortcut();
        shortcut.nickname = nickname;
        shortcut.username = "demo";
        shortcut.serverHost = "127.0.0.1";
        shortcut.port = port;
        shortcut.uid = (int) (long) onDisk(() -> AppDatabase.getInstance().serverShortcutDao().insertShortcut(shortcut));
        if (password != null)
            SafeStorage.getInstance().storeString(ServerShortcut.passwordKey(shortcut.uid), password);
        return shortcut;
    }

    /** The database outlives each test's Application here, as a singleton: start each test empty. */
    static void freshDatabase() {
        onDisk(() -> {
            AppDatabase.getInstance().clearAllTables();
            return null;
        });
    }

    /** Moves the clock one frame on and runs what is due on the main thread by then. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Runs the main thread until the condition holds, while other threads do their work. */
    static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView under the view, buttons included. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
