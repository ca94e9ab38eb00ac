/*
 * Holds one process-wide Room database for the server_shortcut table and exposes its shortcut DAO.
 * init must run first, and later init calls are ignored, so the first context passed is the one
 * kept. Until init runs, getInstance only logs an error and returns null.
 */
package galdeto.asmira.viewer.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import timber.log.Timber;

@Database(entities = {ServerShortcut.class}, version = 1, exportSchema = true)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ServerShortcutDao serverShortcutDao();

    private static AppDatabase singletonDB;

    public static void init(Context appContext){
        if(singletonDB==null){
            singletonDB=Room.databaseBuilder(appContext, AppDatabase.class, "asmira_viewer_database")
                    .build();
            Timber.i("Initialised app database");
        }
    }

    public static AppDatabase getInstance(){
        if(singletonDB==null) Timber.e("Call init to prepare AppDatabase singleton before you can access it!");
        return singletonDB;
    }
}
