/*
 * Kotlin no-argument callback that stops a coroutine job before a follow-up action, returning Unit
 * to Kotlin callers.
 */
package com.oplus.garsatia.ums.cardservice;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Job;

import kotlin.Unit;

/**
 * Cancels the job, then runs the action.
 */
public final class ScopeCancelAction implements Function0 {
    public final Job job;
    public final Function0 action;

    public ScopeCancelAction(Job job, Function0 action) {
        this.job = job;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        // A null cause makes the job use its default CancellationException; cancelling first means
        // the action already sees the job cancelled.
        this.job.cancel((java.util.concurrent.CancellationException) null);
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
