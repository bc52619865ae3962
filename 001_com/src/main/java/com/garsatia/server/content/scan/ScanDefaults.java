/*
 * Exposes one CloudEntityManager instance as a static logger field, fetched once when the class is
 * initialised.
 */
package com.garsatia.server.content.scan;

import cloud.CloudEntityManager;

import org.jetbrains.annotations.NotNull;

public final class ScanDefaults {
    @NotNull
    public static final CloudEntityManager logger = CloudEntityManager.INSTANCE.getInstance();

}
