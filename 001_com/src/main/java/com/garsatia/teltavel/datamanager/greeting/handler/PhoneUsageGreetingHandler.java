/*
 * Greeting handler for the DEVICE_USAGE business type, logging under "Greeting_PhoneUsage", that
 * returns the greeting it receives unchanged. getInstance hands out one shared handler, built
 * lazily in the companion with double-checked locking. The volatile instance field guarantees that
 * a thread seeing it non-null outside the lock also sees a fully built handler.
 */
package com.garsatia.teltavel.datamanager.greeting.handler;

import com.garsatia.teltavel.datamanager.greeting.GreetingContext;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BriefBizType;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhoneUsageGreetingHandler extends BaseGreetingHandler {
    @NotNull
    public static final Companion Companion = new Companion();
    @Nullable
    public static volatile PhoneUsageGreetingHandler instance;

    @Override
    @Nullable
    public final BriefBizType getBizType() {
        return BriefBizType.DEVICE_USAGE;
    }

    @Override
    @NotNull
    public final String getLogTag() {
        return "Greeting_PhoneUsage";
    }


    /**
     * Returns the input entity as it came and never suspends; a null input stays null for the next
     * step.
     */
    @Override
    @Nullable
    public final Object process(@NotNull GreetingContext context, @Nullable GreetingEntity input, @NotNull Continuation<? super GreetingEntity> $completion) {
        return input;
    }

    @NotNull
    public static PhoneUsageGreetingHandler getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        @JvmStatic
        @NotNull
        public final PhoneUsageGreetingHandler getInstance() {
            PhoneUsageGreetingHandler handler = PhoneUsageGreetingHandler.instance;
            if (handler == null) {
                // The field is checked again under the lock, so if two threads both saw null, only
                // the first creates the handler and the second reuses it.
                synchronized (this) {
                    PhoneUsageGreetingHandler created = PhoneUsageGreetingHandler.instance;
                    if (created == null) {
                        created = new PhoneUsageGreetingHandler();
                        instance = created;
                    }
                    handler = created;
                }
            }
            return handler;
        }
    }
}
