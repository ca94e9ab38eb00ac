package galdeto.asmira.viewer;

import android.app.Application;

import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;

/**
 * Readies the database and SafeStorage before any screen reads shortcuts or their passwords.
 */
public class ViewerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppDatabase.init(this);
        SafeStorage.getInstance(this);
    }
}
