/*
 * Returns the same fixed log message, naming the data config change subscription, each time it is
 * invoked.
 */
package com.garsatia.server.content.discover.utils;

import kotlin.jvm.functions.Function0;

public final class SubscribeLogSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return "subscribeDataConfigChangeEvent";
    }
}
