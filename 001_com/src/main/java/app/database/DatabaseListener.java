/*
 * Callback that receives the business item whose database contents changed.
 */
package app.database;

import com.heytap.baselib.database.TapDatabase;

import org.jetbrains.annotations.NotNull;

public interface DatabaseListener {
    void onDatabaseChanged(@NotNull TapDatabase.b_2 businessItem);
}
