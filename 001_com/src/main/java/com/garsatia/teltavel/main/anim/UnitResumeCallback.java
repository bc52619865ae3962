/*
 * Adapts a suspended coroutine to a no-argument callback: invoking it resumes the held
 * continuation with a successful Unit result.
 */
package com.garsatia.teltavel.main.anim;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CancellableContinuation;

import kotlin.Unit;

public final class UnitResumeCallback implements Function0 {

    public final CancellableContinuation<Unit> continuation;

    public UnitResumeCallback(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Passing Unit directly works because a successful Kotlin Result is represented by its raw
        // value.
        this.continuation.resumeWith(unit);
        return unit;
    }
}
