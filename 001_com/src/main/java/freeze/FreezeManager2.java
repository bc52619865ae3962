/*
 * Keeps one lazily created manager handed out by getInstance, plus a Kotlin Lazy built from a
 * FreezeConfig initializer.
 */
package freeze;

import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.FreezeConfig;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FreezeManager2 {
    @Nullable
    public static volatile FreezeManager2 instance;
    @NotNull
    public static final Companion Companion = new Companion();

    public static final class Companion {

    }

    /** The shared manager, made on first use. */
    @NotNull
    public static FreezeManager2 getInstance() {
        // Reads the volatile field once; an instance already set is returned without locking.
        FreezeManager2 manager = instance;
        if (manager == null) {
            synchronized (FreezeManager2.class) {
                // Re-checked under the class lock so threads that both saw null make only one
                // manager.
                manager = instance;
                if (manager == null) {
                    manager = new FreezeManager2();
                    instance = manager;
                }
            }
        }
        return manager;
    }

    /**
     * The Lazy runs its initializer on the first read of its value.
     */
    @NotNull
    public final Lazy lazyHelper = kotlin.LazyKt.lazy(new FreezeConfig(7));
}
