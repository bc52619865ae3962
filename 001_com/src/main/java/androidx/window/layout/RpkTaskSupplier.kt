/*
 * Computes one value on demand from the captured object, picked by the integer selector: branches
 * 3, 5 and 8 return a field, a fragment or a DAO, and the others build log text. Both fields are
 * fixed at construction, so an instance always runs one branch. The when names no 4 or 6, so those
 * values land in the Bundle branch along with every other unnamed selector.
 */
package androidx.window.layout

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayTopSummaryExtractor
import com.garsatia.teltavel.main.data.TeltaVelRepositoryV2
import app.ItemInfo
import app.repository.dao.SafeServiceRepository

/**
 * Selector caseIndex picks the branch; anything that no case names takes the Bundle message branch.
 */
class RpkTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (caseIndex) {
            // Logs each config's type in list order, and an empty list as []. The cast checks only
            // that captured is a List, so an element of another type throws inside map.
            1 -> (captured as List<RpkLocalCardConfig>)
                .run {
                    "updateRpkLocalCardConfig shouldInsertEntities: ${map { it.type }}"
                }
            2 -> (captured as RawCardConfigPO)
                .run {
                    "filter cloud card: $this"
                }
            3 -> (captured as TodayTopSummaryExtractor).separators
            5 -> {
                // Yields the fragment only while it is still referenced and not detached;
                // otherwise null.
                val attached = (captured as TeltaVelRepositoryV2).fragmentRef?.get() as Fragment?
                if (attached != null && !attached.isDetached) attached else null
            }
            7 -> (captured as ItemInfo).run {
                "verifyRepoUpkFile true pkg:$hostName,path:$path"
            }
            8 -> (captured as SafeServiceRepository).database.serviceDao()
            // Like the else branch, this is a nullable cast, so a null captured logs the text null
            // rather than throwing.
            9 -> (captured as Long?).run {
                "checkLocalConfig curVersion : $this"
            }
            else -> (captured as Bundle?).run {
                "handleForSubdomainSwitch  data:$this"
            }
        }
    }
}
