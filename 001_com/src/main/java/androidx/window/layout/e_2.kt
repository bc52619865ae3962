package androidx.window.layout

import android.content.ComponentName
import android.content.Context
import androidx.window.area.b_2
import androidx.window.embedding.v1_2
import androidx.window.reflection.ReflectionUtils
import com.oplus.nearx.track.internal.log.a_2
import com.oplus.ums.card.configuration.data.Md5CacheInterceptor
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import app.seedling.SeedlingCacheInfo
import java.io.File
import java.lang.reflect.ParameterizedType
import kotlin.jvm.internal.Ref

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class e_2(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val i = this.mType
        val obj = this.mSource
        // Unknown mType values fall to the else branch and cast mSource to Ref.ObjectRef.
        return when (i) {
            0 -> {
                val safeWindowLayoutComponentProvider = obj as SafeWindowLayoutComponentProvider
                // loadClass throws if the extensions library lacks this class; nothing here
                // catches it.
                val loadClass = safeWindowLayoutComponentProvider.a.loadClass("androidx.window.extensions.layout.SupportedWindowFeatures")
                var z = false
                val method = loadClass.getMethod("getDisplayFoldFeatures")
                val genericReturnType = method.genericReturnType
                // Assumes a parameterized return type such as List<X>; a raw return type would
                // fail this cast with ClassCastException.
                val type = (genericReturnType as ParameterizedType).actualTypeArguments[0]
                val cls = type as Class<*>
                // Requires the method to pass the shared check and to return a List before
                // comparing its element type.
                if (b_2.b(method, ReflectionUtils.a, method) && ReflectionUtils.a(List::class.java, method)) {
                    val displayFoldFeatureClass = safeWindowLayoutComponentProvider.a.loadClass("androidx.window.extensions.layout.DisplayFoldFeature")
                    // The element class must be exactly DisplayFoldFeature from the same class
                    // loader; a subtype or other loader gives false.
                    if (cls == displayFoldFeatureClass) {
                        z = true
                    }
                }
                z
            }
            // Each call creates a new File object; the directory itself is not created here.
            1 -> File(((obj as Md5CacheInterceptor).context.value as Context).cacheDir, "http_cache")
            2 -> {
                val componentName = obj as ComponentName
                "parseServiceInfo: Meta-data does not start with tag<card-provider> for " + componentName
            }
            3 -> {
                val seedlingCacheInfo = obj as SeedlingCacheInfo
                a_2.a("end entry:", seedlingCacheInfo.supportEntry, ",size:", seedlingCacheInfo.supportSize)
            }
            4 -> {
                val garsatiaIntent = obj as GarsatiaIntent
                g_2.a("deleteResultByIntent ", garsatiaIntent.intentId, " with serviceId:", garsatiaIntent.serviceId).append(" ").toString()
            }
            else -> v1_2.a("habit list is ", (obj as Ref.ObjectRef<*>).element)
        }
    }
}
