/*
 * Holds a nullable context whose writes are visible across threads and a listener set safe to
 * iterate during concurrent changes.
 */
package app.context2;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContextListenerRegistry {

    @Nullable
    public volatile Context context;

    @NotNull
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();

}
