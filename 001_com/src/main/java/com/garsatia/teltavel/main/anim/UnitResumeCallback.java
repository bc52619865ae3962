package com.garsatia.teltavel.main.anim;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.s_2;
import kotlinx.coroutines.t_2;

import kotlin.Unit;

/**
 * Function0 that resumes the held continuation with Unit each time it is invoked, then returns
 * Unit.
 */
public final class UnitResumeCallback implements Function0 {

    public final s_2 continuation;

    public UnitResumeCallback(t_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        // Unit is both the resume value and the return value.
        Unit unit = Unit.INSTANCE;
        this.continuation.H(unit);
        return unit;
    }
}
