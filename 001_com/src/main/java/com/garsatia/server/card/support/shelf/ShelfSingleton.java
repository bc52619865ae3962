/*
 * Holds one lazily created ShelfSingleton that callers get through the static holder, which builds
 * it on the first request.
 */
package com.garsatia.server.card.support.shelf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShelfSingleton {
    @Nullable
    public static volatile ShelfSingleton instance;
    @NotNull
    public static final ShelfInstanceProvider holder = new ShelfInstanceProvider();

    public static final class ShelfInstanceProvider {
        @NotNull
        public final ShelfSingleton getInstance() {
            ShelfSingleton local = ShelfSingleton.instance;
            // The first read skips the lock once the instance exists; the second check inside the
            // lock stops two threads that both saw null from each building one.
            if (local == null) {
                synchronized (this) {
                    local = ShelfSingleton.instance;
                    if (local == null) {
                        local = new ShelfSingleton();
                        ShelfSingleton.instance = local;
                    }
                }
            }
            return local;
        }
    }
}
