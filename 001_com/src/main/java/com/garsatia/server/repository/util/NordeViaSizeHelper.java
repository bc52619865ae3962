/*
 * Adds the size codes that a display area bitmask implies to a list of size strings, but only for
 * platform versions below 2000000. Null or incomplete input returns early, and each early return
 * is logged.
 */
package com.garsatia.server.repository.util;

import com.oplus.ums.common.logger.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NordeViaSizeHelper {
    private static final String TAG = "NordeViaSizeAdapter";

    @JvmStatic
    @NotNull
    public static final List<String> completeSizeList(@Nullable List<String> allSize, @Nullable Integer displayArea,
                                                      @Nullable Long platformVersion) {
        if (allSize == null || allSize.isEmpty()) {
            LogUtils2.logMessage(TAG, "param allSize isNullOrEmpty");
            // This shared empty list cannot be changed, so callers must not add to it.
            return EmptyList.INSTANCE;
        }

        if (displayArea == null) {
            LogUtils2.logMessage(TAG, "displayArea is null");
            // Returns the caller's own list, not a copy, so later changes to it are shared.
            return allSize;
        }

        if (platformVersion == null) {
            LogUtils2.logMessage(TAG, "platformVersion is null");
            return allSize;
        }

        // From here the result is a new list: the input in its original order, with extra codes
        // appended after it.
        ArrayList<String> result = new ArrayList<>();
        result.addAll(allSize);

        // At 2000000 or above, the copy is returned unchanged.
        if (platformVersion < 2000000L) {
            int area = displayArea;
            // display area flags are tested bit by bit
            if ((area >> 3 & 1) == 1) {
                // The membership checks read allSize, not result. This is enough because each code
                // is appended at most once.
                if (!allSize.contains("7")) {
                    result.add("7");
                }
                // "9" depends on bit 3 being set, plus bit 4 or bit 6.
                if ((area >> 4 & 1) == 1 || (area >> 6 & 1) == 1) {
                    if (!allSize.contains("9")) {
                        result.add("9");
                    }
                }
            }
            // Independent of bit 3: any one of bits 2, 4, 6 or 9 is enough for "8".
            if ((area >> 2 & 1) == 1 || (area >> 4 & 1) == 1 ||
                    (area >> 6 & 1) == 1 || (area >> 9 & 1) == 1) {
                if (!allSize.contains("8")) {
                    result.add("8");
                    LogUtils2.logMessage(TAG, "add Size.NOTIFICATION_MD");
                }
            }
        }
        return result;
    }
}
