/*
 * Describes one saved server connection as a row of server_shortcut. The password field lives only
 * in memory, passwordKey builds a per-row key string from a uid, and toString gives a display
 * label.
 */
package galdeto.asmira.viewer.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "server_shortcut",
        indices = {
        })
public class ServerShortcut implements Serializable{
    // With autoGenerate, a uid of 0 lets SQLite pick the next key on insert.
    @NonNull
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    public int uid;

    @ColumnInfo(name = "username")
    public String username;

    @ColumnInfo(name = "server_host")
    public String serverHost;

    @ColumnInfo(name = "port")
    public int port;

    @ColumnInfo(name = "nickname")
    public String nickname;

    //Not persisted in the database
    @Ignore
    public String password;

    @Override
    public String toString(){
        return nickname+" ("+username+"@"+serverHost+":"+port+")";
    }

    // For uid 7 this returns "shortcutPassword_7".
    public static String passwordKey(int shortcutId){
        return "shortcutPassword_"+shortcutId;
    }
}
