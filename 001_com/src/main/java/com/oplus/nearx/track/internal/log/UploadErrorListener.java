/*
 * Writes each reported log upload failure message to the Android error log.
 */
package com.oplus.nearx.track.internal.log;

import android.util.Log;

import com.heytap.log.uploader.g_2;

public final class UploadErrorListener implements g_2.c_2 {
    @Override // com.heytap.log.uploader.g_2.c_2
    public final void a(String str) {
        Log.e("HLogManager", "log upload failed:" + str);
    }
}
