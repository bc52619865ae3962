/*
 * Returns the size of a file in the app's assets, or -1 when it cannot be opened or read.
 */
package com.oplus.pantanal.plugin;

import android.content.Context;

import logging.LogLevelHolder;

import com.oplus.pantanal.log.common.LogSink;

import java.io.IOException;
import java.io.InputStream;


public final class UmsUpdateHelper {
    public static long getAssetsFileSize(Context context, String filePath) {
        int size;
        try (InputStream is = context.getResources().getAssets().open(filePath)) {
            // The size is what available() reports right after opening, held in an int and widened
            // to long on return.
            size = is.available();

        } catch (IOException e) {
            String tag = "UmsUpdateHelper";

            String message = "getAssetsFileSize fail: " + e.getMessage();
            // Mask 252 logs at info level with filtering off, empty file text, depth 1 and no
            // throwable.
            LogSink.LogSinkUtils.logWithThrowable(LogLevelHolder.INSTANCE, tag, message, false, null, 252);
            size = -1;

        }
        return size;
    }
}
