package registry;

import physics.p_2;
import physics.v_2;

import j4.n0_2;

import java.util.Map;

/**
 * Maps each cache's config name to that cache, so a lookup by name returns the shared INSTANCE
 * object, not a copy.
 */
public final class FeatureRegistry {
    private final Map providers;

    public FeatureRegistry() {
        p_2 dataPair = v_2.a(RusDataCache.INSTANCE.getConfigName(), RusDataCache.INSTANCE);
        p_2 featurePair = v_2.a(CardFeature2.INSTANCE.getConfigName(), CardFeature2.INSTANCE);
        p_2 focusPair = v_2.a(RusFocusConfigCache.INSTANCE.getConfigName(), RusFocusConfigCache.INSTANCE);
        p_2 switchPair = v_2.a(RusFeatureSwitchCache.INSTANCE.getConfigName(), RusFeatureSwitchCache.INSTANCE);
        p_2 preloadPair = v_2.a(PreloadServicesCache.INSTANCE.getConfigName(), PreloadServicesCache.INSTANCE);
        p_2 removePair = v_2.a(RemoveServicesCache.INSTANCE.getConfigName(), RemoveServicesCache.INSTANCE);
        // Six pairs are passed in one array. Two caches reporting the same config name would
        // collapse into one entry.
        this.providers = n0_2.k(new p_2[]{dataPair, featurePair, focusPair, switchPair, preloadPair, removePair});
    }

    public final Map getProviders() {
        return this.providers;
    }
}
