package com.garsatia.server.decision.result;

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument Kotlin function that sets an extra info string on a scene result entity through
 * SceneDecisionProvider.
 */
public final class SceneResultKeyFunction implements Function2 {
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object sceneResultEntity, Object extraInfo) {
        // Passing anything other than a SceneResultEntity and a String throws a
        // ClassCastException.
        return SceneDecisionProvider.setSgExtraInfo((SceneResultEntity) sceneResultEntity, (String) extraInfo);
    }
}
