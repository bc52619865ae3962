/*
 * Builds, when invoked, a log message describing a decision result with its card options, flags,
 * ids and count. A type code picks the provider that writes the text and so also the entity class
 * expected.
 */
package com.garsatia.server.decision.result;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity;

import intent.CardConfigData;

import kotlin.jvm.functions.Function0;

public final class DecisionResultSupplier implements Function0 {
    public final int type;
    public final Object entity;
    public final CardConfigData options;
    public final int flags;
    public final String[] ids;
    public final Integer count;

    /**
     * The entity's runtime class must match the type: a ResultEntity for 0 and a SceneResultEntity
     * otherwise.
     */
    public DecisionResultSupplier(Object entity, CardConfigData options, int flags, String[] ids, Integer count, int type) {
        this.type = type;
        this.entity = entity;
        this.options = options;
        this.flags = flags;
        this.ids = ids;
        this.count = count;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // A mismatched entity fails only here, with a ClassCastException when invoked, not at
        // construction.
        switch (this.type) {
            case 0:
                // Type 0 describes a card configuration decision for a plain ResultEntity.
                return DecisionProvider.cardConfigDecisionMessage((ResultEntity) this.entity, this.options, this.flags, this.ids, this.count);
            default:
                // Any nonzero type describes an unsupported card for a scene result.
                return SceneDecisionProvider.describeUnsupportedCard((SceneResultEntity) this.entity, this.options, this.flags, this.ids, this.count);
        }
    }
}
