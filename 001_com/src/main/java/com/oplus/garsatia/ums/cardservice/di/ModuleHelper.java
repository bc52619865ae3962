/*
 * Two helpers: one registers a Koin factory definition with a module, the other builds a flag
 * summary string.
 */
package com.oplus.garsatia.ums.cardservice.di;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.FactoryInstanceFactory;

public final class ModuleHelper {

    public static final FactoryInstanceFactory createFactoryInstance(final BeanDefinition beanDefinition, org.koin.core.module.Module module) {
        FactoryInstanceFactory instanceFactory = new FactoryInstanceFactory<>(beanDefinition);
        // Indexing under the primary type lets the module resolve the definition by that type.
        module.indexPrimaryType(instanceFactory);
        return instanceFactory;
    }

    public static final StringBuilder concatFlags(String prefix, boolean fallbackEnable, String usingSptFlags, boolean spt4e4Enable, String fallbackFlags) {
        // Booleans append as true or false, so ("x=", true, "a", false, "b") gives
        // "x=trueafalseb".
        return new StringBuilder(prefix).append(fallbackEnable).append(usingSptFlags).append(spt4e4Enable).append(fallbackFlags);
    }
}
