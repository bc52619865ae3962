/*
 * Holds one scene's identity, load state, ranking fields and card lists. Equality and hashing use
 * only sceneId and contentId, while key drops contentId for the -1000 scene and for 240000010, so
 * scenes that differ only by contentId share a key. sourceServiceList can be rebuilt from
 * originalServiceList, which must be filled before resetSourceServiceList is called. isSame adds a
 * child-card comparison on top of key matching.
 */
package garsatia.appplugin.groupcard.bean

import app.groupcard.broadcast.SceneUtils
import app.searchbar.SceneLoadType
import ixrolin.ChildCardInfo
import ixrolin.GroupCardUIData
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.appplugin.groupcard.CardIdLists
import garsatia.appplugin.groupcard.scene.SceneConfig
import garsatia.decision.ServiceInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Any var here, such as status, score or lists, can change without changing equality, because
 * equals and hashCode are overridden to use the two ids only.
 */
data class SceneData(
    val sceneId: Long,
    val contentId: Long,
    var name: String = "",          //场景名称
    var priority: Int = 300,
    var shouldFocus: Boolean = false,
    var focusTime: Long = 0,        //焦点场景获取焦点的时间戳
    var index: Long = 0,
    var score: Float = 0.0f,
    @Volatile var isDrag: Boolean = false,  //记录当前是否正在拖拽列表
    var sceneStatus: Int = STATUS_WAIT_LOADING,  //载入状态，0:准备中，1:载入中，2:载入成功，3：载入失败
    var expectSceneCnt: Int = DEFAULT_EXPECT_SCENE_COUNT, // 场景期望展示数, 0:不加限制; 1:默认一个
    var isHome: Boolean = false,    //表明是home状态
    var sceneLevel: Int = 0,        //场景等级，0：默认
    var fenbeNix: Int? = null,  //场景的碰撞策略
    var forceGuaranteed: Boolean = false, //强制设置的置顶属性
    var sceneLoadType: SceneLoadType = SceneLoadType.NOT_ADD,
        // 卡片服务加载类型
    var sourceServiceList: CopyOnWriteArrayList<ServiceInfo> = CopyOnWriteArrayList(), //场景对应的卡片列表
    var groupCardUIData: GroupCardUIData = GroupCardUIData(emptyList(), emptyList()), //已打包的组合卡
    var successServiceList : List<ChildCardInfo> = mutableListOf(),
    var failedServiceList : List<ChildCardInfo> = mutableListOf(),
    var groupChildCardDataInfo : List<GroupChildCardDataInfo> = mutableListOf()
) {
    companion object {
        private const val TAG = "SceneData"
        const val KEY_SPLIT = "_"
        const val STATUS_WAIT_LOADING = 0
        const val STATUS_LOADING = 1
        const val STATUS_LOADED_SUCCESS = 2
        const val STATUS_LOADED_FAILED = 3

        const val EXPECT_SCENE_COUNT_NO_LIMIT = 0
        const val DEFAULT_EXPECT_SCENE_COUNT = 1
    }


    /**
     * 原始卡片列表，用于重置 sourceServiceList
     */
    internal val originalServiceList = CopyOnWriteArrayList<ServiceInfo>()

    /**
     * Example: sceneId 5 and contentId 7 give "5_7", while sceneId -1000 or 240000010 gives just
     * the sceneId string, whatever the contentId.
     */
    val key: String
        get() {
            return if (isNoPermissionScene() || !isMultiScene()) {
                sceneId.toString()
            } else {
                sceneId.toString() + KEY_SPLIT + contentId
            }
        }

    fun isLocalScene(): Boolean {
        return sceneId == 240000011L ||
               sceneId == 240000012L ||
               sceneId == 240000013L
    }

    fun isGenericScene(): Boolean {
        return SceneUtils.isSpecialSceneId(sceneId)
    }

    fun isMultiScene() = sceneId != -1000L

    /**
     * True for sceneId -1000 only when contentId equals one of the three SceneConfig states, and
     * for sceneId 240000010 with any contentId.
     */
    fun isNoPermissionScene() = (sceneId == -1000L
            &&(contentId == SceneConfig.INSTANCE.privacyState || contentId == SceneConfig.INSTANCE.adviceOffState || contentId == SceneConfig.INSTANCE.noPermissionState))
            || sceneId == 240000010L

    /**
     * copy() builds a new object but keeps the same list and GroupCardUIData references, so
     * changing sourceServiceList on the copy also changes it on the original. The body-declared
     * originalServiceList starts empty in the copy.
     */
    fun deepCopy() = this.copy()

    /**
     * Compares by ids only when both sides have no card data; if just one side is empty, the check
     * falls through to key plus child-card comparison.
     */
    fun isSame(newSceneData: SceneData): Boolean {
        if (newSceneData.groupCardUIData.isEmpty()
            && groupCardUIData.isEmpty()) {
            // 两个卡片控件数据均为空，判断是否是同一个场景
            return newSceneData.sceneId == sceneId && newSceneData.contentId == contentId
        }
        //如果是同一个场景并且 组成该场景的卡片列表也相同，则返回true，否则返回false
        return newSceneData.key == key && groupCardUIData.isSameChildCards(newSceneData
            .groupCardUIData.childCards)
    }

    fun resetSourceServiceList() {
        // Clearing then adding is two separate steps, so a concurrent reader can briefly see an
        // empty list; if originalServiceList is empty, the result stays empty.
        sourceServiceList.clear()
        sourceServiceList.addAll(originalServiceList)
        GCPLog.log(TAG, "key=${key} resetSourceServiceList=${sourceServiceList.map { it.serviceId }}")
    }

    fun isComposeFailed() = groupCardUIData.isFailed()

    // 是否包含 serviceType 为 100 且不在 CardIdLists 中的卡片
    fun isContainSeedlingCard(): Boolean {
        // An empty groupCardUIData short-circuits to false without scanning. Any exception thrown
        // during the scan is logged and counted as false, not rethrown.
        if (!groupCardUIData.isEmpty() && runCatching {
                groupCardUIData.childCards.any {
                    it.serviceInfo?.serviceType == 100 &&
                            !CardIdLists.INSTANCE.allCardIds.contains(it.serviceInfo?.serviceId)
                }
            }.let {
                if (it.isFailure) {
                    GCPLog.log(TAG, "isContainSeedlingCard error:${it.exceptionOrNull()?.message}")
                    false
                } else {
                    it
                        .getOrDefault(false)
                }
            }
        ) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Example: sceneId 1 and contentId 2 hash to 1*31+2 = 33, which stays consistent with
        // equals since both use the same two fields.
        return sceneId.hashCode() * 31 + contentId.hashCode()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SceneData

        if (sceneId != other.sceneId) return false
        if (contentId != other.contentId) return false

        return true
    }

    override fun toString(): String {
        // Prints sourceServiceList as service ids only and leaves out several fields, so log lines
        // show identity, status and ranking but not every property.
        return StringBuilder().run {
            append("SceneData(sceneId=")
            append(sceneId)
            append(", contentId=")
            append(contentId)
            append(", name=")
            append(name)
            append(", sceneStatus=")
            append(sceneStatus)
            append(", index=")
            append(index)
            append(", score=")
            append(score)
            append(", shouldFocus=")
            append(shouldFocus)
            append(", isHome=")
            append(isHome)
            append(", focusTime=")
            append(focusTime)
            append(", sourceServiceList=")
            append(sourceServiceList.map { it.serviceId })
            append("groupCardUIData=")
            append(groupCardUIData.childCards)
            append(")")
        }.toString()
    }

    fun isBottomScene() = sceneId == 240000000L

}
