/*
 * Holds static scan-wide state: a CloudEntityManager instance and an atomic running flag. The flag
 * starts false and can be changed across threads with compareAndSet.
 */
package com.garsatia.server.content.scan;

import cloud.CloudEntityManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public final class ScanState {

    @NotNull
    public static final CloudEntityManager logger = CloudEntityManager.INSTANCE.getInstance();

    @NotNull
    public static final AtomicBoolean scanRunning = new AtomicBoolean(false);

}
