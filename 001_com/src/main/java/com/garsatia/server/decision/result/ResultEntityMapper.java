package com.garsatia.server.decision.result;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;

import kotlin.jvm.functions.Function1;

/**
 * Maps a ResultEntity to the sort key given by DecisionProvider.negativeScoreSortKey.
 */
public final class ResultEntityMapper implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object resultEntity) {
        // Any argument that is not a ResultEntity throws a ClassCastException here.
        return DecisionProvider.negativeScoreSortKey((ResultEntity) resultEntity);
    }
}
