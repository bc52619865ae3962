package com.garsatia.server.content.recommendlist

/**
 * One scene of the scene decision: the services that the decision placed in it, and the scene's
 * own fields, which every service row of the scene carries. Written from its callers.
 */
data class SceneInfo(
    val sceneId: Long,
    val cardSleeveType: Int,
    val serviceList: List<ServiceInfo>,
    val sceneCreateTime: Long,
    val sceneUpdateTime: Long,
    val sceneWeight: Int,
    val sceneStatus: Int,
    val sceneScore: Float,
    val sceneShouldFocus: Boolean,
    val focusTime: Long,
    val expectSceneCnt: Int,
    val combinationStrategy: Int,
    val homeFlag: Boolean,
    val sceneLevel: Int,
    val forceGuaranteed: Boolean
)
