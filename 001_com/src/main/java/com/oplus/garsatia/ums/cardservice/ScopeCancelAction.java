package com.oplus.garsatia.ums.cardservice;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.e2_2;
import kotlinx.coroutines.m1_2;

import ni.o_2;

/**
 * Cancels the job, then runs the action.
 */
public final class ScopeCancelAction implements Function0 {
    /**
     * The job is cancelled before the action runs, so the action never races the cancelled job.
     */
    public final m1_2 job;
    public final Function0 action;

    public ScopeCancelAction(e2_2 job, Function0 action) {
        this.job = job;
        this.action = action;
    }

    /**
     * Order matters: cancel the job first, then run the action, then return the unit value.
     */
    @Override
    public final Object invoke() {
        // A null argument cancels without a specific cause.
        this.job.d(null);
        this.action.invoke();
        return o_2.a;
    }
}
