/*
 * Declares the three Room operations on server_shortcut: read every row, insert one row and get
 * its new row id back, and delete a row matched by its primary key.
 */
package galdeto.asmira.viewer.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ServerShortcutDao {
    @Query("SELECT * FROM server_shortcut")
    List<ServerShortcut> getAll();

    @Insert
    long insertShortcut(ServerShortcut shortcut);

    @Delete
    void delete(ServerShortcut shortcut);
}
