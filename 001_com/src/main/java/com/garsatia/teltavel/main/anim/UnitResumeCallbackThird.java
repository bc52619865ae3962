/*
 * No-argument callback that resumes its held cancellable continuation with Unit when invoked,
 * letting a suspended coroutine continue once some callback fires.
 */
package com.garsatia.teltavel.main.anim;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CancellableContinuation;

import kotlin.Unit;

public final class UnitResumeCallbackThird implements Function0 {

    public final CancellableContinuation<Unit> continuation;

    public UnitResumeCallbackThird(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // A continuation accepts a single resume, so this callback is meant to fire once per
        // suspension.
        this.continuation.resumeWith(unit);
        return unit;
    }
}
