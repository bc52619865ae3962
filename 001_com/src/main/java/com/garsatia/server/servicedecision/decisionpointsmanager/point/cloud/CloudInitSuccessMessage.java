/*
 * Returns fixed success log text when invoked, for use wherever a no-argument function is
 * expected.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud;

import kotlin.jvm.functions.Function0;

public final class CloudInitSuccessMessage implements Function0 {
    public CloudInitSuccessMessage() {
    }

    @Override
    public final Object invoke() {
        return "initCloudServiceClient success";
    }
}
