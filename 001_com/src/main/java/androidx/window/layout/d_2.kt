package androidx.window.layout

import android.app.Activity
import androidx.window.area.b_2
import androidx.window.embedding.v1_2
import androidx.window.reflection.ReflectionUtils
import app.repository.dao.ServiceInfoRepositoryProxy
import com.oplus.ums.card.configuration.data.LocalSeedingCardSafeDao
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.internal.Ref

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class d_2(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val i = this.mType
        val obj = this.mSource
        // Same dispatch rule as the other holders: unknown mType values take the else branch and
        // cast to GarsatiaIntent.
        return when (i) {
            0 -> {
                val provider = obj as SafeWindowLayoutComponentProvider
                val consumerAdapter = provider.b
                var consumerClass: Class<*>? = null
                try {
                    // A missing consumer class is treated as "not supported" rather than an error,
                    // so callers get false instead of an exception.
                    consumerClass = consumerAdapter.c()
                } catch (e: ClassNotFoundException) {
                    // No consumer class available: reported as unsupported below.
                }
                var supported = false
                if (consumerClass != null) {
                    val componentClass = provider.b()
                    // getMethod throws NoSuchMethodException if either listener method is absent;
                    // that is not caught here and propagates to the caller.
                    val addMethod = componentClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, consumerClass)
                    val removeMethod = componentClass.getMethod("removeWindowLayoutInfoListener", consumerClass)
                    // Both the add and the remove method must pass their checks; support is
                    // reported only when the pair is usable together.
                    if (b_2.b(addMethod, ReflectionUtils.a, addMethod)) {
                        if (ReflectionUtils.e(removeMethod)) {
                            supported = true
                        }
                    }
                }
                supported
            }
            1 -> (obj as LocalSeedingCardSafeDao).database.dao
            2 -> {
                val teltaVelFragment = obj as TeltaVelFragment
                // Unused read; the branch only creates a new ScrollListener bound to the fragment
                // each call.
                val position = TeltaVelFragment.DEFAULT_POSITION
                TeltaVelFragment.ScrollListener(teltaVelFragment)
            }
            3 -> {
                val ref = obj as Ref.ObjectRef<*>
                val helper = UpkProvideHelper.INSTANCE
                // ref.element may be null; it is passed to the log builder unchanged.
                v1_2.a("getUpkFileInfo repoInfo: ", ref.element)
            }
            4 -> (obj as ServiceInfoRepositoryProxy).database.serviceDao
            else -> {
                val garsatiaIntent = obj as GarsatiaIntent
                g_2.a("deleteResultByIntent ", garsatiaIntent.intentId, " with action:", garsatiaIntent.action).append(" sceneId:").append(garsatiaIntent.sceneId).toString()
            }
        }
    }
}
