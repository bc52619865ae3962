/*
 * Keeps three scene fields and joins them into one tagged log line each time invoke runs, so the
 * text is built only when asked for.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

/**
 * Deferred log text for the scene fields parsed from a dot's extras.
 */
public final class SceneDotEvent implements Function0 {
    public final long sceneId;
    public final String serviceLevel;
    public final int cardSleeveType;

    public SceneDotEvent(long sceneId, String serviceLevel, int cardSleeveType) {
        this.sceneId = sceneId;
        this.serviceLevel = serviceLevel;
        this.cardSleeveType = cardSleeveType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Example: sceneId 5, serviceLevel null, cardSleeveType 2 gives "[parseExtrasInfo]
        // sceneId:5, serviceLevel:null, cardSleeveType:2"; a null level prints as null.
        return "[parseExtrasInfo] sceneId:" + this.sceneId + ", serviceLevel:" + this.serviceLevel + ", cardSleeveType:" + this.cardSleeveType;
    }
}
