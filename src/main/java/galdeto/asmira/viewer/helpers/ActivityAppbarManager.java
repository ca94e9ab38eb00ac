/*
 * Installs the activity's toolbar view as its support action bar, with the title text hidden.
 */
package galdeto.asmira.viewer.helpers;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import galdeto.asmira.viewer.R;

public class ActivityAppbarManager {
    private AppCompatActivity activity;
    public Toolbar toolbar;

    public ActivityAppbarManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setupToolbar() {
        // The toolbar is found in the activity's current views, so call this only after its
        // content view is set.
        toolbar = activity.findViewById(R.id.asmira_toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

}
