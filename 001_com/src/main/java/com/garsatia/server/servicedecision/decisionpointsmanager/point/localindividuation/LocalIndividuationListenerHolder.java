/*
 * One static listener slot shared by all callers, null until assigned.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

public final class LocalIndividuationListenerHolder {
    public static LocalIndividuationListener listener;
}
