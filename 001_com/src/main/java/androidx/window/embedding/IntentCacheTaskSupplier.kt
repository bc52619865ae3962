package androidx.window.embedding

import app.ui.ColorStripAnimator
import com.google.gson.JsonSyntaxException
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.garsatia.teltavel.main.view.ColorStripAnimationView
import com.garsatia.server.repository.db.service_govern_db.dao.ActionMappingSafeDao
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.config.longappointment.ValviNexConfig

/** Runs one of several merged lambda bodies, chosen by the class id. */
class IntentCacheTaskSupplier(
    @JvmField val captured: Any?,
    @JvmField val caseIndex: Int,
) : () -> Any? {

    /**
     * Casts captured to the type that matches the class id. A mismatched id and argument throws
     * ClassCastException.
     */
    override fun invoke(): Any? {
        val obj = captured
        return when (caseIndex) {
            1 -> ListConcatHelper.concatList("getCardSwitchingConfirmResult ids: ", obj as ArrayList<*>?)
            2 -> "verifyRpkCardConfig, package hidden:" + (obj as RpkLocalCardConfig)
            3 -> ColorStripAnimator(obj as ColorStripAnimationView)
            // Reads the lazily held database and casts it before taking the DAO from it.
            4 -> (obj as ActionMappingSafeDao).database.getActionMappingDao()
            5 -> {
                // Each part may be null. For example, version 3, two whitelist cards and no
                // blacklist give "onFileUpdated version : 3, whitelistCardsSize: 2,
                // blacklistCardsSize: null ".
                val valviNexConfig = obj as ValviNexConfig?
                val version = valviNexConfig?.version
                val whitelistCardsSize = valviNexConfig?.whitelistCards?.size
                val blacklistCardsSize = valviNexConfig?.blacklistCards?.size
                "onFileUpdated version : " + version + ", whitelistCardsSize: " + whitelistCardsSize +
                    ", blacklistCardsSize: " + blacklistCardsSize + " "
            }
            6 -> "[getLastIntents] error :" + (obj as JsonSyntaxException)
            else -> "updatePriorityScore life policy, life policy is: " + (obj as GarsatiaIntent).dynamicLifePolicy
        }
    }
}
