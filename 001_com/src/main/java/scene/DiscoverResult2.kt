package scene

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

/**
 * 一个场景及其意图列表；Metis 发来的场景列表按此结构由 Gson 解析。
 * 意图列表转为场景统一决策时只带意图，sceneId 保持 0（无场景）。
 */
@Keep
data class DiscoverResult2(
    @SerializedName("intents") var intents: List<GarsatiaIntent> = emptyList(),
    @SerializedName("scene_id") var sceneId: Long = 0L,
    @SerializedName("scene_type") var sceneType: Int = 0,
    @SerializedName("scene_create_time") var sceneCreateTime: Long = 0L,
    @SerializedName("scene_update_time") var sceneUpdateTime: Long = 0L,
    @SerializedName("scene_priority") var scenePriority: Int = 0,
    @SerializedName("scene_status") var sceneStatus: Int = 0,
    @SerializedName("scene_score") var sceneScore: Float = 0f,
    @SerializedName("scene_should_focus") var sceneShouldFocus: Boolean = false,
    @SerializedName("scene_end_time") var sceneEndTime: Long = 0L,
    @SerializedName("scene_source") var sceneSource: Int = 0,
    @SerializedName("scene_category") var sceneCategory: Int = 0,
    @SerializedName("is_scene_exclusive") var isSceneExclusive: Boolean = false,
    @SerializedName("scene_order") var sceneOrder: Int = 0,
    @SerializedName("is_scene_sticky") var isSceneSticky: Boolean = false
)
