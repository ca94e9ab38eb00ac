/*
 * Drives the connect screen as a user would: filling the connect dialog, saving a shortcut with
 * its password, rebuilding the activity with the dialog open, debug defaults, tapping a saved row
 * and swiping one away. Reads go through the app's single disk executor, and idleUntil polls for
 * work that finishes there after the main thread has moved on.
 */
package galdeto.asmira.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;
import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.dialog.ConnectDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    @Before
    public void setUp() {
        // Rows left by an earlier test would change the lists and counts asserted below.
        AppRun.freshDatabase();
    }

    private static boolean connectEnabled(View dialog) {
        return dialog.findViewById(R.id.connectButton).isEnabled();
    }

    /**
     * Queued on the same single-thread executor as the app's saves, so it sees any save handed in
     * before it.
     */
    private static List<ServerShortcut> savedShortcuts() {
        return AppRun.onDisk(() -> AppDatabase.getInstance().serverShortcutDao().getAll());
    }

    @Test
    public void connectOpensViewerAndSavesShortcutAndPassword() {
        AppCompatActivity activity = AppRun.launch();
        View dialog = AppRun.openConnectDialog(activity);
        AppRun.type(dialog, R.id.hostEditText, "127.0.0.1");
        AppRun.type(dialog, R.id.portEditText, "40000");
        AppRun.type(dialog, R.id.usernameEditText, "demo");
        AppRun.type(dialog, R.id.passwordEditText, "secret");
        ((Switch) dialog.findViewById(R.id.saveAliasSwitch)).setChecked(true);
        // With saving on, an empty alias blocks Connect even when every other field is filled.
        assertFalse("saving needs an alias", connectEnabled(dialog));
        AppRun.type(dialog, R.id.aliasEditText, "Harbour");
        ((Switch) dialog.findViewById(R.id.savePasswordSwitch)).setChecked(true);
        assertTrue(connectEnabled(dialog));

        dialog.findViewById(R.id.connectButton).performClick();
        AppRun.idle();

        // Robolectric records the intent instead of starting the viewer, so its extras can be read
        // back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GLViewerActivity.class.getName(), started.getComponent().getClassName());
        ServerShortcut shortcut = (ServerShortcut) started.getSerializableExtra(GLViewerActivity.kServerShortcutExtra);
        // 40000 lies past 32767, the largest short, so the port must travel as a wider type to
        // come back unchanged.
        assertEquals("a port above 32767 is kept", 40000, shortcut.port);
        assertEquals("secret", shortcut.password);

        // The row is written on the disk executor, possibly after the click returns, so the test
        // polls.
        AppRun.idleUntil(() -> savedShortcuts().size() == 1, 5000);
        ServerShortcut saved = savedShortcuts().get(0);
        assertEquals("Harbour", saved.nickname);
        assertEquals("127.0.0.1", saved.serverHost);
        assertEquals(40000, saved.port);
        // The password lives in SafeStorage under a key built from the new row's uid, known only
        // after the insert, so it is polled for separately.
        AppRun.idleUntil(() -> SafeStorage.getInstance().retrieveString(ServerShortcut.passwordKey(saved.uid)) != null, 5000);
        assertEquals("secret", SafeStorage.getInstance().retrieveString(ServerShortcut.passwordKey(saved.uid)));
    }

    @Test
    public void connectIsRefusedUntilEveryNeededFieldHoldsAValidHost() {
        View dialog = AppRun.openConnectDialog(AppRun.launch());
        AppRun.type(dialog, R.id.hostEditText, "127.0.0.1");
        AppRun.type(dialog, R.id.portEditText, "5000");
        AppRun.type(dialog, R.id.usernameEditText, "demo");
        // Host, port and username are not enough; the password is also required.
        assertFalse("no password", connectEnabled(dialog));
        AppRun.type(dialog, R.id.passwordEditText, "secret");
        assertTrue(connectEnabled(dialog));
        // Changing only the host flips the result both ways, so the host's format is checked on
        // each change.
        AppRun.type(dialog, R.id.hostEditText, "no host here");
        assertFalse("not a web address or an IP", connectEnabled(dialog));
        AppRun.type(dialog, R.id.hostEditText, "video.example.com");
        assertTrue(connectEnabled(dialog));
        ((Switch) dialog.findViewById(R.id.saveAliasSwitch)).setChecked(true);
        // Turning saving on shows the alias field and makes it required; turning it off drops that
        // rule.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.aliasEditText).getVisibility());
        assertFalse("the alias is needed while saving", connectEnabled(dialog));
        ((Switch) dialog.findViewById(R.id.saveAliasSwitch)).setChecked(false);
        assertTrue(connectEnabled(dialog));
    }

    @Test
    public void newInstanceFillsFieldsThatSurviveRecreation() {
        ActivityController<? extends AppCompatActivity> controller = AppRun.startLauncher();
        ConnectDialogFragment.newInstance("10.0.0.5", "5000", "anna", "pw", "Garden")
                .show(controller.get().getSupportFragmentManager(), "ConnectDialogFragment");
        AppRun.idle();
        View dialog = ((ConnectDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ConnectDialogFragment")).requireView();
        assertEquals("10.0.0.5", AppRun.text(dialog, R.id.hostEditText));
        // Edited after creation, so the rebuilt dialog must keep typed text rather than the
        // argument "anna".
        AppRun.type(dialog, R.id.usernameEditText, "bert");

        Bundle state = new Bundle();
        // Saves state and then tears the activity down fully, as the system does before rebuilding
        // it.
        controller.saveInstanceState(state).pause().stop().destroy();
        // A new activity of the same class and intent, given the saved bundle, restores the dialog
        // under its tag.
        controller = Robolectric.buildActivity(controller.get().getClass(), controller.getIntent()).setup(state);
        AppRun.idle();
        dialog = ((ConnectDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ConnectDialogFragment")).requireView();
        assertEquals("10.0.0.5", AppRun.text(dialog, R.id.hostEditText));
        assertEquals("5000", AppRun.text(dialog, R.id.portEditText));
        assertEquals("bert", AppRun.text(dialog, R.id.usernameEditText));
        assertEquals("Garden", AppRun.text(dialog, R.id.aliasEditText));
    }

    @Test
    public void debuggableBuildShowsVersionAndFillsDebugDefaults() {
        // Set on the shared ApplicationInfo before launch, so the app sees a debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppCompatActivity activity = AppRun.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.versionInfoText).getVisibility());
        assertEquals("Debug Build v3.0.1(17)", AppRun.text(activity.getWindow().getDecorView(), R.id.versionInfoText));
        View dialog = AppRun.openConnectDialog(activity);
        assertEquals("demo.example", AppRun.text(dialog, R.id.hostEditText));
        assertEquals("30100", AppRun.text(dialog, R.id.portEditText));
        // The debug defaults alone are enough for Connect to be enabled.
        assertTrue(connectEnabled(dialog));
    }

    @Test
    public void rowsShowShortcutsAndATapOpensTheViewerWithTheStoredPassword() {
        // Harbour has a stored password and Garden none; saved in that order, Harbour is the first
        // row.
        AppRun.saveShortcut("Harbour", 5000, "secret");
        AppRun.saveShortcut("Garden", 5000, null);
        AppCompatActivity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.shortcutsRecyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noShortcutInfoText).getVisibility());
        View harbour = list.getChildAt(0), garden = list.getChildAt(1);
        assertEquals("Harbour", AppRun.text(harbour, R.id.title));
        assertEquals("demo@127.0.0.1:5000", AppRun.text(harbour, R.id.details));
        // The lock icon shows only for a shortcut with no stored password.
        assertEquals("a password is stored", View.GONE, harbour.findViewById(R.id.lockIcon).getVisibility());
        assertEquals("Garden", AppRun.text(garden, R.id.title));
        assertEquals("no password", View.VISIBLE, garden.findViewById(R.id.lockIcon).getVisibility());

        // A real down and up through the list's touch listener, not performClick on the row.
        AppRun.tapRow(list, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GLViewerActivity.class.getName(), started.getComponent().getClassName());
        ServerShortcut opened = (ServerShortcut) started.getSerializableExtra(GLViewerActivity.kServerShortcutExtra);
        assertEquals("Harbour", opened.nickname);
        // The password comes from SafeStorage, since the table has no password column.
        assertEquals("secret", opened.password);
    }

    /**
     * Drags left from 10 px inside the row's right edge over ten moves one frame apart, lifts at x
     * 0, then waits up to 60 frames for the confirm dialog. For a 1000 px row the moves go 890,
     * 790 and so on down to -10.
     */
    private static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        AppRun.touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            AppRun.idle();
            AppRun.touch(list, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y);
        }
        AppRun.touch(list, MotionEvent.ACTION_UP, 0, y);
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) AppRun.idle();
    }

    @Test
    public void swipeLeftAsksThenDeletesOrPutsTheRowBack() {
        AppRun.saveShortcut("Harbour", 5000, "secret");
        AppRun.saveShortcut("Garden", 5000, null);
        AppCompatActivity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.shortcutsRecyclerView);

        swipeLeft(list, list.getChildAt(0));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the shortcut \"Harbour\"?", shadowOf(ask).getMessage().toString());
        // The negative button cancels: the row stays in the table and in the adapter.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals("cancel keeps it", 2, savedShortcuts().size());
        assertEquals(2, list.getAdapter().getItemCount());

        // Cleared so the next getLatestAlertDialog can only return the second swipe's dialog.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 30; i++) AppRun.idle(); // the row slides back before the next swipe
        swipeLeft(list, list.getChildAt(0));
        ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete reaches both the table and the adapter, which can finish at different times,
        // so the test polls for both.
        AppRun.idleUntil(() -> savedShortcuts().size() == 1 && list.getAdapter().getItemCount() == 1, 5000);
        assertEquals("Garden", savedShortcuts().get(0).nickname);
        assertFalse(ask.isShowing());
    }
}
