/*
 * Formats, when invoked, a mergeIntents log line naming the service instance, service id and scene
 * id.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

public final class MergeIntentsServiceLog implements Function0 {
    public final String serviceId;
    public final String serviceInstance;
    public final long sceneId;

    /**
     * The constructor order (scene, instance, id) differs from the printed order (instance, id,
     * scene).
     */
    public MergeIntentsServiceLog(long sceneId, String serviceInstance, String serviceId) {
        this.serviceInstance = serviceInstance;
        this.serviceId = serviceId;
        this.sceneId = sceneId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "[mergeIntents] serviceInstance:" + this.serviceInstance + " serviceId:" + this.serviceId + " sceneId:" + this.sceneId;
    }
}
