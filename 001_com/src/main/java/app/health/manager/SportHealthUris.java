/*
 * Parses the sport-health content-provider URIs once, when the class loads. Four of them are kept
 * as constants for querying sport data, sleep data, sport records and menstrual data.
 */
package app.health.manager;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;

public final class SportHealthUris {
    @NotNull
    public static final Uri sportData;
    @NotNull
    public static final Uri sleepData;
    @NotNull
    public static final Uri sportRecord;
    @NotNull
    public static final Uri menstrual;

    static {
        sportData = Uri.parse("content://com.heytap.health.sporthealthprovider/open/sportData");
        // Only the four assigned fields hold a parsed Uri; the results of the other parse calls in
        // this block are not stored.
        Uri.parse("content://com.heytap.health.sporthealthprovider/open/stepDetail");
        Uri.parse("content://com.heytap.health.sporthealthprovider/open/heartRate");
        Uri.parse("content://com.heytap.health.sporthealthprovider/open/heartRateStat");
        sportRecord = Uri.parse("content://com.heytap.health.sporthealthprovider/open/sportRecord");
        menstrual = Uri.parse("content://com.heytap.health.sporthealthprovider/open/menstrual");
        Uri.parse("content://com.heytap.health.sporthealthprovider/open/weeklySteps");
        sleepData = Uri.parse("content://com.heytap.health.sporthealthprovider/open/sleepData");
        Uri.parse("content://com.heytap.health.defaultprovider/open/switchState");
    }
}
