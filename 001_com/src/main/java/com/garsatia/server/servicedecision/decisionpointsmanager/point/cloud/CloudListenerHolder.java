/*
 * One static listener slot shared by all callers, null until assigned.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud;

public final class CloudListenerHolder {
    public static CloudListener listener;
}
