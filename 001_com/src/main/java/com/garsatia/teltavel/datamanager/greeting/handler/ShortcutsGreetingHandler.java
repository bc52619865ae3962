/*
 * Greeting handler for the AI_NEWS business type, logging under "Greeting_ShortCuts", that passes
 * the greeting on exactly as received. The companion's getInstance creates one shared handler
 * lazily using double-checked locking. The instance field is volatile, so threads that find it set
 * without locking see a completely constructed handler.
 */
package com.garsatia.teltavel.datamanager.greeting.handler;

import com.garsatia.teltavel.datamanager.greeting.GreetingContext;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BriefBizType;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShortcutsGreetingHandler extends BaseGreetingHandler {
    @NotNull
    public static final Companion Companion = new Companion();
    @Nullable
    public static volatile ShortcutsGreetingHandler instance;

    @Override
    @Nullable
    public final BriefBizType getBizType() {
        return BriefBizType.AI_NEWS;
    }

    @Override
    @NotNull
    public final String getLogTag() {
        return "Greeting_ShortCuts";
    }


    /**
     * Hands back the input unchanged with no suspension, so null in means null out and the
     * following step sees the same entity.
     */
    @Override
    @Nullable
    public final Object process(@NotNull GreetingContext context, @Nullable GreetingEntity input, @NotNull Continuation<? super GreetingEntity> $completion) {
        return input;
    }

    @NotNull
    public static ShortcutsGreetingHandler getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        @JvmStatic
        @NotNull
        public final ShortcutsGreetingHandler getInstance() {
            ShortcutsGreetingHandler handler = ShortcutsGreetingHandler.instance;
            if (handler == null) {
                // Only the first lookups take this lock; reading the field again inside makes sure
                // racing threads end up sharing a single handler.
                synchronized (this) {
                    ShortcutsGreetingHandler created = ShortcutsGreetingHandler.instance;
                    if (created == null) {
                        created = new ShortcutsGreetingHandler();
                        instance = created;
                    }
                    handler = created;
                }
            }
            return handler;
        }
    }
}
