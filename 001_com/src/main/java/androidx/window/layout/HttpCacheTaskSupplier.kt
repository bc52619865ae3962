package androidx.window.layout

import android.content.ComponentName
import android.content.Context
import androidx.window.embedding.ObjectTextHelper
import com.oplus.ums.card.configuration.data.Md5CacheInterceptor
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import app.seedling.SeedlingCacheInfo
import java.io.File
import kotlin.jvm.internal.Ref

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class HttpCacheTaskSupplier(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val obj = this.mSource
        // Unknown mType values fall to the else branch and cast mSource to Ref.ObjectRef.
        return when (mType) {
            // Each call creates a new File object; the directory itself is not created here.
            1 -> File(((obj as Md5CacheInterceptor).injectedDependency.value as Context).cacheDir, "http_cache")
            2 -> {
                val componentName = obj as ComponentName
                "parseServiceInfo: Meta-data does not start with tag<card-provider> for " + componentName
            }
            3 -> {
                val seedlingCacheInfo = obj as SeedlingCacheInfo
                "end entry:" + seedlingCacheInfo.supportEntry + ",size:" + seedlingCacheInfo.supportSize
            }
            4 -> {
                val garsatiaIntent = obj as GarsatiaIntent
                "deleteResultByIntent " + garsatiaIntent.intentId + " with serviceId:" + garsatiaIntent.serviceId + " "
            }
            else -> ObjectTextHelper.concatObject("habit list is ", (obj as Ref.ObjectRef<*>).element)
        }
    }
}
