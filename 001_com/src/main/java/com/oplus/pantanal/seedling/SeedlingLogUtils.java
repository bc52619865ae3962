package com.oplus.pantanal.seedling;

import com.oplus.pantanal.seedling.util.Logger;

public final class SeedlingLogUtils {
    /**
     * str and str2 are joined with no separator; str3 is the log tag.
     */
    public static void logError(String str, String str2, Logger logger, String str3) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str);
        sb2.append(str2);
        logger.e(str3, sb2.toString());
    }
}
