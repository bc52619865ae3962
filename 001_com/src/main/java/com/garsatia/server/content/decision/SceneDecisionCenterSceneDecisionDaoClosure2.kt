/*
 * Supplies a new SceneDecisionDao instance on each invocation.
 */
package com.garsatia.server.content.decision

internal object SceneDecisionCenterSceneDecisionDaoClosure2 : () -> SceneDecisionDao {

    override fun invoke(): SceneDecisionDao {
        return SceneDecisionDao()
    }
}
