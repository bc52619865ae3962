package json

import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.google.gson.Gson

/** A upk entity as the JSON that the start logs and tracks carry. */
object UpkEntityJson {
    private val gson = Gson()

    @JvmStatic
    fun toJson(entity: UpkEntity): String = gson.toJson(entity)
}
