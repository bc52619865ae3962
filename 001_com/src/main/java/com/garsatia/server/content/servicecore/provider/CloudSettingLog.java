/*
 * Formats a package list under one of three messages picked by mode: 0 for descInfo, 1 for
 * io-exception packages, and any other value for the default synthetic decision result.
 */
package com.garsatia.server.content.servicecore.provider;


import app.fileutil.ScanIoExceptionTracker;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class CloudSettingLog implements Function0 {
    public final int mode;
    public final List pkgs;

    /**
     * Takes the list first and the mode second, the reverse of the field order; the list is
     * printed through string concatenation, so a null list prints as "null".
     */
    public CloudSettingLog(List pkgs, int mode) {
        this.mode = mode;
        this.pkgs = pkgs;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        List pkgs = this.pkgs;
        switch (mode) {
            case 0:
                return "get descInfo:" + pkgs;
            case 1:
                ConcurrentHashMap<String, Pair<String, Integer>> pendingMap = ScanIoExceptionTracker.ioExceptionMap;
                return "return io exception pkgs " + pkgs;
            default:
                return "buildDefaultSyntheticDecisionResult: " + pkgs;
        }
    }
}
