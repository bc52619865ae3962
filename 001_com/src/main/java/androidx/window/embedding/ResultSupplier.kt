/*
 * Produces a log string, a resources object or a DAO from a captured instance, with kind choosing
 * both the cast and the result. Each branch casts instance to the type its case expects. Kind 6
 * and any other unlisted value reach the else branch, which accepts a null RuleConfig and passes a
 * null version code to concat.
 */
package androidx.window.embedding

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import com.garsatia.teltavel.main.view.ToolbarBehavior
import com.garsatia.server.decision.manager.DecisionEvent
import com.garsatia.server.repository.db.service_govern_db.dao.NegativeFeedBackSafeDao
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfig
import app.pkg.PackageInfo2
import text.StringFormatter

/**
 * Lambda implementation returning text/format results and computed values.
 */
class ResultSupplier(val instance: Any, val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        // Log info
        1 -> {
            val e = instance as MergeResponse
            StringFormatter.format("handleRequestError: ", e.getLogInfo())
        }
        // Card parse formatting
        2 -> {
            val e = instance as AppLocalCardConfig
            "loadCardProviders, parse success:$e"
        }
        // Resource accessor
        3 -> {
            val e = instance as ToolbarBehavior
            // Returns the behavior's resources object instead of text.
            e.resources
        }
        // Seedling info debug
        4 -> {
            val e = instance as SeedlingInfo
            // supportEntry is placed into the leading text, while serviceId goes to concat as the
            // second argument.
            StringFormatter.concat(
                "first seedlingInfo entry:" + e.supportEntry + ",id:", e.serviceId
            )
        }
        // Package info debug
        5 -> {
            // The entry's value is cast to PackageInfo2 separately for each field; for example,
            // key k with package p, version code 10 and name x gives "key = k, packageName = p,
            // versionCode = 10, versionName = x".
            val e = instance as Map.Entry<*, *>
            "getInstalledAccessPackages key = ${e.key}, packageName = ${(e.value as PackageInfo2).packageName}, " +
                "versionCode = ${(e.value as PackageInfo2).versionCode}, " +
                "versionName = ${(e.value as PackageInfo2).versionName}"
        }
        // Decision event info
        7 -> {
            val e = instance as DecisionEvent
            StringFormatter.format("businessData : ", e.businessData)
        }
        // Entry info debug
        8 -> {
            // The set prints in its own iteration order through its toString.
            val e = instance as Set<*>
            "entrance info :$e"
        }
        // Feedback DAO instance
        9 -> {
            val e = instance as NegativeFeedBackSafeDao
            // Reaches through the given DAO's database property for the negative feedback DAO.
            e.database.getNegativeFeedbackDao()
        }
        // Fallback: version info
        else -> {
            val e = instance as RuleConfig?
            StringFormatter.concat("checkCloudUpdate version:", e?.versionCode)
        }
    }
}
