/*
 * Builds status log lines from a boolean, chosen by kind, and the constructor takes value before
 * kind. checkAndUpdateStatus logs kind 0 as its snapshot, passing isScanCompleted.
 */
package com.oplus.ums.card.configuration.repository;

import com.garsatia.server.content.scan.entity.ApkCapabilities;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;


public final class StatusSnapshotLog implements Function0<Object> {
    public final int kind;
    public final boolean value;

    public StatusSnapshotLog(boolean value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        boolean value = this.value;
        switch (kind) {
            case 0:
                // The flags are read from CardConfigStatusHelper at invoke time, so a flag that
                // changes after isScanCompleted was computed can show a value that disagrees with
                // it; reading the lazy flags also creates them.
                int startupType = ((AtomicInteger) CardConfigStatusHelper.startupType.getValue()).get();
                boolean hasCache = CardConfigStatusHelper.hasCache.get();
                boolean hasScannedApk = CardConfigStatusHelper.hasScannedApk.get();
                boolean hasScannedRpk = ((AtomicBoolean) CardConfigStatusHelper.hasScannedRpk.getValue()).get();
                boolean hasScannedWidget = ((AtomicBoolean) CardConfigStatusHelper.hasScannedWidget.getValue()).get();
                // isScanCompleted true, startupType 2, hasCache true and no scans done give
                // "checkAndUpdateStatus isScanCompleted: true, startupType: 2, hasCache: true,
                // hasScannedApk: false, hasScannedRpk: false, hasScannedWidget: false".
                StringBuilder builder = new StringBuilder("checkAndUpdateStatus isScanCompleted: ");
                builder.append(value);
                builder.append(", startupType: ");
                builder.append(startupType);
                builder.append(", hasCache: ");
                builder.append(hasCache);
                builder.append(", hasScannedApk: ");
                builder.append(hasScannedApk);
                builder.append(", hasScannedRpk: ");
                builder.append(hasScannedRpk);
                builder.append(", hasScannedWidget: ");
                builder.append(hasScannedWidget);
                return builder.toString();
            case 1:
                return ("service register result : " + value);
            default:
                // Any other kind delegates the text to ApkCapabilities.formatInvokeValid.
                return ApkCapabilities.formatInvokeValid(value);
        }
    }
}
