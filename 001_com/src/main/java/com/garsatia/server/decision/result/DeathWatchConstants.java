/*
 * Holds the death watch list string read from shared preferences.
 */
package com.garsatia.server.decision.result;

import app.prefs.SharedPrefs;

import org.jetbrains.annotations.NotNull;

public final class DeathWatchConstants {

    /**
     * Read once at class load, with "" when the key is absent; later preference changes are not
     * seen.
     */
    @NotNull
    public static final String DEATH_WATCH_LIST = SharedPrefs.INSTANCE.getStringOr("death_watch_list", "");
}
