/*
 * Returns a fixed log message marking the end of the delete-and-insert step that persists cloud
 * card configs.
 */
package com.oplus.ums.card.configuration.repository.cloud;

import kotlin.jvm.functions.Function0;

public final class PersistCompleteMessage implements Function0 {
    @Override
    public final Object invoke() {
        return "persistCloudCardConfigs: deleteAndInsert finished";
    }
}
