package garsatia.decision

/** One scene of the decision: its services and how the host should place it. */
data class PantaSceneInfo(
    val sceneID: Long,
    val cardSleeveType: Int = 0,
    val serviceList: List<ServiceInfo> = emptyList(),
    val createTime: Long = 0L,
    val updateTime: Long = 0L,
    val score: Float = 0f,
    val shouldFocus: Boolean = false,
    val expectSceneCnt: Int = 1,
    val homeFlag: Boolean = false,
    val sceneLevel: Int = 0,
    val focusTime: Long = 0L,
    val combinationStrategy: Int? = null,
    val forceGuaranteed: Boolean = false,
) {
    /** The scene and its services as one line of the decision's report. */
    val reportSceneInfo: String
        get() = "$sceneID:${serviceList.joinToString(",") { it.serviceId }};"
}
