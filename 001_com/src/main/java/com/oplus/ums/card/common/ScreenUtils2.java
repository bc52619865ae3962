/*
 * Detects once whether the device reports the tablet and fold hardware features, and stores the
 * answers in static flags. initDisplayState uses compareAndSet on the initialized flag, so only
 * the first call does the detection and every later call returns at once. Until that first call,
 * both flags read false.
 */
package com.oplus.ums.card.common;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.jvm.JvmStatic;

import com.oplus.ums.card.common.log.CardLogger;

import org.jetbrains.annotations.NotNull;

public final class ScreenUtils2 {
    public static boolean isTablet;
    public static boolean isFold;
    
    @NotNull
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    @JvmStatic
    public static final void initDisplayState() {
        AtomicBoolean atomicBoolean = initialized;
        
        if (atomicBoolean.compareAndSet(false, true)) {
            Object tabletResult;
            // A Throwable from the feature query becomes a Result failure, which is logged as a
            // warning and mapped to false.
            try {
                tabletResult = SystemFeatureUtil.hasFeature("oplus.hardware.type.tablet");
            } catch (Throwable e) {
                tabletResult = kotlin.ResultKt.createFailure(e);
            }
            Throwable tabletError = tabletResult instanceof Result.Failure ? ((Result.Failure) tabletResult).exception : null;
            if (tabletError != null) {
                CardLogger.warn("ScreenUtils", "getTabletDisplay error " + tabletError.getMessage());
            }
            Boolean defaultTablet = Boolean.FALSE;
            isTablet = (Boolean) (tabletResult instanceof Result.Failure ? defaultTablet : tabletResult);

            Object foldResult;
            // The fold check runs on its own, so a failed tablet lookup does not stop it.
            try {
                foldResult = SystemFeatureUtil.hasFeature("oplus.hardware.type.fold");
            } catch (Throwable e) {
                foldResult = kotlin.ResultKt.createFailure(e);
            }
            Throwable foldError = foldResult instanceof Result.Failure ? ((Result.Failure) foldResult).exception : null;
            if (foldError != null) {
                CardLogger.warn("ScreenUtils", "getFoldDisplay error " + foldError.getMessage());
            }
            Boolean defaultFold = Boolean.FALSE;
            isFold = (Boolean) (foldResult instanceof Result.Failure ? defaultFold : foldResult);
        }
    }
}
