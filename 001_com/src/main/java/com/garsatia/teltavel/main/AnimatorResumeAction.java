package com.garsatia.teltavel.main;

import androidx.media3.exoplayer.b1_2;

import teltavel.display.ContinuationExtKt;

import kotlin.jvm.functions.Function0;

import app.log.AppLogger;

public final class AnimatorResumeAction implements Function0 {

    public final kotlinx.coroutines.j_2<Unit> continuation;

    public AnimatorResumeAction(kotlinx.coroutines.k_2 continuation) {
        this.continuation = continuation;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.config.shouldPrint(3, "TeltaVelViewModel", "")) {
            logger.debug("TeltaVelViewModel", b1_2.a("awaitAnimatorComplete resume: ", this.continuation.isActive()), false, "", false, 1, false, null);
        }
        Unit unit = Unit.INSTANCE;
        ContinuationExtKt.resumeSafely(unit, this.continuation);
        return unit;
    }
}
