package com.oplus.pantanal.plugin;

import android.content.Context;

import logging.LogLevelHolder;

import com.oplus.pantanal.log.common.LogSink;

import java.io.IOException;
import java.io.InputStream;


public final class UmsUpdateHelper {
    /**
     * Returns the byte count the stream reports as available, or -1 if the asset cannot be opened.
     */
    public static long getAssetsFileSize(Context context, String filePath) {
        int i;
        try (InputStream is = context.getResources().getAssets().open(filePath)) {
            i = is.available();

        } catch (IOException e) {
            String tag = "UmsUpdateHelper";

            String concat = "getAssetsFileSize fail: " + e.getMessage();
            // Mask 252 logs with an empty file path, depth 1, no tag filter and no throwable.
            LogSink.LogSinkUtils.logWithThrowable(LogLevelHolder.INSTANCE, tag, concat, false, null, 252);
            i = -1;

        }
        return i;
    }
}
