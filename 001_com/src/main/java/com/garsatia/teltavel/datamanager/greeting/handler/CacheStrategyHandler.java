/*
 * Base for greeting handlers that declare a cache strategy and optional time ranges, and checks
 * that setup when constructed. With the TIMESLICE strategy the handler must supply a non-empty
 * list of time ranges, which is then passed to TimeRange.validateTimeRanges. Null or empty ranges
 * make construction throw IllegalArgumentException. No other strategy is checked.
 */
package com.garsatia.teltavel.datamanager.greeting.handler;

import com.garsatia.teltavel.datamanager.greeting.cache.CacheStrategy;

import com.garsatia.teltavel.datamanager.greeting.cache.TimeRange;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CacheStrategyHandler extends BaseGreetingHandler {
    @NotNull
    public abstract CacheStrategy getCacheStrategy();

    @Nullable
    public abstract List<TimeRange> getTimeRanges();

    public CacheStrategyHandler() {
        super();
        // These abstract getters run inside the superclass constructor, before a subclass's own
        // fields are set, so they must not rely on those fields.
        if (this.getCacheStrategy() == CacheStrategy.TIMESLICE) {
            if (this.getTimeRanges() != null) {
                Collection timeRanges = this.getTimeRanges();
                boolean isEmpty = false;
                if (timeRanges != null) {
                    if (timeRanges.isEmpty()) {
                        isEmpty = true;
                    }

                    if (!isEmpty) {
                        List<TimeRange> ranges = this.getTimeRanges();
                        if (ranges != null) {
                            TimeRange.validateTimeRanges(ranges);
                        }

                        return;
                    }
                }
            }

            // Reached for TIMESLICE with null or empty ranges; the message says timeRanges must be
            // supplied for that strategy.
            throw new IllegalArgumentException("使用 TIMESLICE 缓存策略时，必须提供 timeRanges 时间段配置".toString());
        }
    }
}
