package androidx.window.layout

import androidx.window.embedding.ObjectTextHelper
import app.repository.dao.ServiceInfoRepositoryProxy
import com.oplus.ums.card.configuration.data.LocalSeedingCardSafeDao
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.internal.Ref

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class ScrollTaskSupplier(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val obj = this.mSource
        // Same dispatch rule as the other holders: unknown mType values take the else branch and
        // cast to GarsatiaIntent.
        return when (mType) {
            1 -> (obj as LocalSeedingCardSafeDao).database.getSeedlingCardConfigDao()
            2 -> {
                val teltaVelFragment = obj as TeltaVelFragment
                // The branch creates a new ScrollListener bound to the fragment each call.
                TeltaVelFragment.ScrollListener(teltaVelFragment)
            }
            3 -> {
                val ref = obj as Ref.ObjectRef<*>
                val helper = UpkProvideHelper
                // ref.element may be null; it is passed to the log builder unchanged.
                ObjectTextHelper.concatObject("getUpkFileInfo repoInfo: ", ref.element)
            }
            4 -> (obj as ServiceInfoRepositoryProxy).databaseLazy.value.serviceInfoDao()
            else -> {
                val garsatiaIntent = obj as GarsatiaIntent
                IntentTextBuilder.appendParts("deleteResultByIntent ", garsatiaIntent.intentId, " with action:", garsatiaIntent.action).append(" sceneId:").append(garsatiaIntent.sceneId).toString()
            }
        }
    }
}
