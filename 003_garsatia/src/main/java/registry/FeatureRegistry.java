/*
 * Maps each of six config caches, keyed by the name it reports from getConfigName, to the cache
 * singleton itself. The map is built once per registry in the constructor and read through
 * getProviders.
 */
package registry;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class FeatureRegistry {
    private final Map providers;

    public FeatureRegistry() {
        Pair dataPair = TuplesKt.to(RusDataCache.INSTANCE.getConfigName(), RusDataCache.INSTANCE);
        Pair featurePair = TuplesKt.to(CardFeature2.INSTANCE.getConfigName(), CardFeature2.INSTANCE);
        Pair focusPair = TuplesKt.to(RusFocusConfigCache.INSTANCE.getConfigName(), RusFocusConfigCache.INSTANCE);
        Pair switchPair = TuplesKt.to(RusFeatureSwitchCache.INSTANCE.getConfigName(), RusFeatureSwitchCache.INSTANCE);
        Pair preloadPair = TuplesKt.to(PreloadServicesCache.INSTANCE.getConfigName(), PreloadServicesCache.INSTANCE);
        Pair removePair = TuplesKt.to(RemoveServicesCache.INSTANCE.getConfigName(), RemoveServicesCache.INSTANCE);
        // mapOf keeps insertion order. If two caches reported the same config name, the later pair
        // would replace the earlier one, leaving five entries.
        this.providers = MapsKt.mapOf(new Pair[]{dataPair, featurePair, focusPair, switchPair, preloadPair, removePair});
    }

    public final Map getProviders() {
        return this.providers;
    }
}
