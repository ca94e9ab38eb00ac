/*
 * Checks the first screen after launch on an empty table: the launcher is ConnectActivity, both
 * singletons exist, the action bar and the no-shortcuts hint show, the add button has an
 * animation, and the version text is hidden.
 */
package galdeto.asmira.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsToolbarHintAndPulsingAddButton() {
        // Emptied first, since rows left by another test would hide the hint.
        AppRun.freshDatabase();
        AppCompatActivity activity = AppRun.launch();
        assertTrue(activity instanceof ConnectActivity);
        assertNotNull(AppDatabase.getInstance());
        assertNotNull(SafeStorage.getInstance());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(AppRun.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_shortcuts_hint)));
        View fab = activity.findViewById(R.id.fab);
        assertNotNull("the add button pulses", fab.getAnimation());
        // Gone because this run does not set the debuggable flag.
        assertEquals(View.GONE, activity.findViewById(R.id.versionInfoText).getVisibility());
    }
}
