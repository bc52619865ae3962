package com.oplus.shortcuts.news.widget.loading;

import com.oplus.shortcuts.common.log.Logger3;

import java.util.ArrayList;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.f2_2;
import kotlinx.coroutines.g2_2;
import kotlinx.coroutines.internal.s_2;

import org.jetbrains.annotations.NotNull;

/**
 * Coroutine scope whose job is cancelled together with the animator list.
 */
public final class AnimationChain2 implements CoroutineScope {
    public boolean cancelled;

    @NotNull
    public final f2_2 job = g2_2.a();

    @NotNull
    public final CoroutineContext context = s_2.a.plus(this.job);

    @NotNull
    public final ArrayList animators = new ArrayList<>();

    public final void cancel() {
        Logger3.debug("AnimationChain", hashCode() + " cancel");
        this.cancelled = true;
        // Cancelling the job stops every coroutine launched in this scope.
        this.job.d(null);
        // Clearing the list only drops references; nothing here stops individual animators.
        this.animators.clear();
    }

    @Override // kotlinx.coroutines.CoroutineScope
    @NotNull
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }
}
