/*
 * Contract for producing a greeting from a GreetingContext as a suspending call: generate takes
 * the continuation and returns either the GreetingEntity, which may be null, or a suspension
 * marker.
 */
package com.garsatia.teltavel.datamanager.greeting;

import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GreetingProcessor {

    /*
     * 生成问候语
     */
    @Nullable
    public Object generate(@NotNull GreetingContext greetingContext,
                           @NotNull Continuation<? super GreetingEntity> continuation);
}
