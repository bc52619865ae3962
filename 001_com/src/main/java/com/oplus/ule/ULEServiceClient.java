/*
 * Default callback set for ULEService, with empty or neutral bodies that subclasses override as
 * needed. Without overrides, checkPermission answers -1, which DataSender treats as not granted.
 * storagePath, getShareResDir and getShareResBaseUri return null.
 */
package com.oplus.ule;

import android.net.Uri;
import android.os.Bundle;

public class ULEServiceClient {
    // Called when the native side reports that it has loaded
    public void onLoad(ULEService service) throws InterruptedException {
    }

    public void onExit(ULEService service,Bundle bundle){
    }

    public int checkPermission(String permission) throws InterruptedException {
        return -1;
    }

    public void onError(ULEService service, int errCode) {

    }

    public void updateData(String key, String value, String activeType) {

    }

    public String storagePath() {
        return null;
    }

    public void addImageResource(ULEService service, byte imageType) {

    }

    public String getShareResDir() {
        return null;
    }

    public Uri getShareResBaseUri(String bundleName) {
        return null;
    }
}
