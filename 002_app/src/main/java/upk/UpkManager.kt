package upk

import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity

/** The upks that the shown cards use, looked up by the business app that a upk belongs to. */
object UpkManager {
    private val upkStore = UpkStore()

    @JvmStatic
    fun getUpkStore(): UpkStore = upkStore

    class UpkStore {
        fun getEntityByPackage(packageName: String): UpkEntity? =
            StaticSdk.getUpkMap().values.firstOrNull { it.hostPackageName == packageName }
    }
}
