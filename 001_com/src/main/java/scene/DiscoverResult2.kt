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
    @SerializedName("scene_id") var sceneId: Long = 0L
)
