package com.garsatia.teltavel.main.anim;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.s_2;
import kotlinx.coroutines.t_2;

import kotlin.Unit;

/**
 * Same behaviour as UnitResumeCallback: invoking resumes the continuation with Unit and returns
 * Unit.
 */
public final class UnitResumeCallbackAlt implements Function0 {

    public final s_2 continuation;

    public UnitResumeCallbackAlt(t_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        this.continuation.H(unit);
        return unit;
    }
}
