/*
 * Function0 callback that logs whether its coroutine continuation is still active and then resumes
 * it with Unit through resumeSafely.
 */
package com.garsatia.teltavel.main;


import android.util.Log;
import teltavel.display.ContinuationExtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CancellableContinuation;

import app.log.AppLogger;

public final class AnimatorResumeAction implements Function0 {

    public final CancellableContinuation<Unit> continuation;

    public AnimatorResumeAction(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.config.shouldPrint(Log.DEBUG, "TeltaVelViewModel", "")) {
            // isActive is read before resuming, so the log shows whether the waiting coroutine was
            // still suspended or had already completed or been cancelled.
            logger.debug("TeltaVelViewModel", "awaitAnimatorComplete resume: " + this.continuation.isActive(), false, "", false, 1, false, null);
        }
        Unit unit = Unit.INSTANCE;
        ContinuationExtKt.resumeSafely(unit, this.continuation);
        return unit;
    }
}
