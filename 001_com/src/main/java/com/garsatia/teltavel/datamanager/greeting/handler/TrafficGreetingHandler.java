/*
 * Greeting handler for the TRAFFIC business type, logging under "Greeting_Traffic", that returns
 * the incoming greeting untouched. getInstance supplies one shared handler, created lazily in the
 * companion by double-checked locking. Making the instance field volatile lets threads that skip
 * the lock still see the handler fully constructed.
 */
package com.garsatia.teltavel.datamanager.greeting.handler;

import com.garsatia.teltavel.datamanager.greeting.GreetingContext;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BriefBizType;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrafficGreetingHandler extends BaseGreetingHandler {
    @NotNull
    public static final Companion Companion = new Companion();
    @Nullable
    public static volatile TrafficGreetingHandler instance;

    @Override
    @Nullable
    public final BriefBizType getBizType() {
        return BriefBizType.TRAFFIC;
    }

    @Override
    @NotNull
    public final String getLogTag() {
        return "Greeting_Traffic";
    }


    /**
     * Passes the input straight through and does not suspend; a null entity is returned as null.
     */
    @Override
    @Nullable
    public final Object process(@NotNull GreetingContext context, @Nullable GreetingEntity input, @NotNull Continuation<? super GreetingEntity> $completion) {
        return input;
    }

    @NotNull
    public static TrafficGreetingHandler getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        @JvmStatic
        @NotNull
        public final TrafficGreetingHandler getInstance() {
            TrafficGreetingHandler handler = TrafficGreetingHandler.instance;
            if (handler == null) {
                // Reached only while no handler exists; re-reading the field under the lock means
                // two threads that both saw null still produce one handler.
                synchronized (this) {
                    TrafficGreetingHandler created = TrafficGreetingHandler.instance;
                    if (created == null) {
                        created = new TrafficGreetingHandler();
                        instance = created;
                    }
                    handler = created;
                }
            }
            return handler;
        }
    }
}
