/*
 * Coroutine scope for a chain of animation steps that runs on the main dispatcher under its own
 * parentless Job. Calling cancel() is final: it sets the cancelled flag, cancels the job (which
 * cancels every coroutine launched in this scope) and empties the step list.
 */
package com.oplus.shortcuts.news.widget.loading;

import com.oplus.shortcuts.common.log.Logger3;

import java.util.ArrayList;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import org.jetbrains.annotations.NotNull;

public final class AnimationChain2 implements CoroutineScope {
    public boolean cancelled;

    @NotNull
    public final CompletableJob job = JobKt.Job(null);

    @NotNull
    public final CoroutineContext context = Dispatchers.getMain().plus(this.job);

    @NotNull
    public final ArrayList<AnimationStep> animators = new ArrayList<>();

    public final void cancel() {
        Logger3.debug("AnimationChain", hashCode() + " cancel");
        this.cancelled = true;
        // A null cause makes the job use a default CancellationException; once the job is
        // cancelled, any coroutine launched here later starts out already cancelled.
        this.job.cancel((java.util.concurrent.CancellationException) null);
        this.animators.clear();
    }

    @Override // kotlinx.coroutines.CoroutineScope
    @NotNull
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }
}
