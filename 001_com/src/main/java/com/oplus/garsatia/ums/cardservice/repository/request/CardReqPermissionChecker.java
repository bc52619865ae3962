package com.oplus.garsatia.ums.cardservice.repository.request;

import org.jetbrains.annotations.NotNull;

/**
 * Checks a card request of a type from a package against the server config.
 */
public interface CardReqPermissionChecker {
    /**
     * May block and be interrupted; false means the package is not in the white list.
     */
    boolean isInWhiteName(int type, @NotNull String packageName) throws InterruptedException;

    boolean isReqTypeSubscribed(int type, @NotNull String packageName);
}
