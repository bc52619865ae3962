/*
 * Process-wide holder, made on first read of instance, for an optional Context and two
 * insertion-ordered String-keyed maps, one to string sets and one to DecisionPoint values.
 */
package cache;

import android.content.Context;

import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint;

import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.LazyThreadSafetyMode;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObserverHolder {
    /**
     * SYNCHRONIZED mode makes concurrent first readers wait so the supplier runs once and all see
     * the same holder.
     */
    @NotNull
    public static final Lazy<ObserverHolder> instance = kotlin.LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new com.oplus.ums.card.common.observer.InitSupplier(12));
    @Nullable
    public Context appContext;
    @NotNull
    public final LinkedHashMap<String, Set<String>> observersByKey;
    @NotNull
    public final LinkedHashMap<String, DecisionPoint> cardsByKey;

    public ObserverHolder() {
        this.observersByKey = new LinkedHashMap<>();
        this.cardsByKey = new LinkedHashMap<>();
    }
}
