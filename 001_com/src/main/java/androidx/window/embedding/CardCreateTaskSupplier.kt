/*
 * Runs the task or builds the log text chosen by caseIndex. Case 1 creates a card from a seedling
 * card, case 2 reads an animation int, case 4 returns the APK info manager and case 6 returns the
 * lifecycle DAO from a guard's database. The rest format the captured value. Case 5 and any
 * unlisted index reach the bundle message, so their value must be a Bundle.
 */
package androidx.window.embedding

import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.garsatia.teltavel.main.summary.AnimConfig
import com.garsatia.server.content.discover.net.CloudResultBean
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDaoGuard
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import storage.ApkInfoManager

/**
 * Cases 1, 4 and 6 perform real work; the other cases only build log text.
 */
class CardCreateTaskSupplier(val capturedValue: Any?, val caseIndex: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                AppCardWidgetProvider.runCardCreate(capturedValue as SeedlingCard)
            }

            2 -> {
                // Passes 32 with the key and ignores the captured value.
                AnimConfig.getInt("animator_divider_height", 32)
            }

            3 -> {
                "findSeedlingByServiceIds, cloudResultBean: ${capturedValue as CloudResultBean}"
            }

            4 -> {
                // The captured value is not used.
                ApkInfoManager.getInstance()
            }

            6 -> {
                (capturedValue as ServiceLifeCycleDaoGuard).database.getServiceLifecycleDao()
            }

            7 -> {
                "convertDataToGarsatiaIntents metisIntentData :${capturedValue as String?}"
            }

            8 -> {
                "dealWithCancelService intent.serviceId :${(capturedValue as GarsatiaIntent).serviceId}"
            }

            else -> {
                "sendRemoveIntentToMetis by decisionResults bundle :${capturedValue as Bundle}-->"
            }
        }
    }
}
