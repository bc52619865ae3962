/*
 * Selects one of six bodies by caseIndex and runs it on captured, casting it to the type that
 * branch needs, so a wrong pairing throws ClassCastException. Case 1 builds the Room database for
 * card configs with its whole migration chain. Case 3 returns a new CardTaskSupplier for the
 * view's countdown without running it. The rest pass a card to AppCardWidgetProvider or build log
 * text.
 */
package androidx.window.embedding

import android.content.Context
import androidx.room.Room
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.ums.card.configuration.data.CardConfigDatabase
import com.oplus.ums.card.configuration.data.CardConfigMigrations
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import app.AbsResolveTask
import text.StringFormatter
import app.service.entity.ServiceWithCards

/** Several small suppliers sharing one class; [caseIndex] selects the body run on [captured]. */
class ServiceTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                val context = captured as Context
                // Each call returns a new database object over the file named "card_configs";
                // nothing here caches it.
                val builder = Room.databaseBuilder(context, CardConfigDatabase::class.java, "card_configs")
                // Room chains these steps from the stored version: a file at version 12 runs
                // 12_13, then 13_15, then 15_16, and so on toward the current version.
                builder.addMigrations(
                    CardConfigMigrations.MIGRATION_1_4, CardConfigMigrations.MIGRATION_2_4,
                    CardConfigMigrations.MIGRATION_3_4, CardConfigMigrations.MIGRATION_1_5,
                    CardConfigMigrations.MIGRATION_2_5, CardConfigMigrations.MIGRATION_3_5,
                    CardConfigMigrations.MIGRATION_4_5, CardConfigMigrations.MIGRATION_1_6,
                    CardConfigMigrations.MIGRATION_2_6, CardConfigMigrations.MIGRATION_3_6,
                    CardConfigMigrations.MIGRATION_4_6, CardConfigMigrations.MIGRATION_5_6,
                    CardConfigMigrations.MIGRATION_1_7, CardConfigMigrations.MIGRATION_2_7,
                    CardConfigMigrations.MIGRATION_3_7, CardConfigMigrations.MIGRATION_4_7,
                    CardConfigMigrations.MIGRATION_5_7, CardConfigMigrations.MIGRATION_6_7,
                    CardConfigMigrations.MIGRATION_7_8, CardConfigMigrations.MIGRATION_8_9,
                    CardConfigMigrations.MIGRATION_9_10, CardConfigMigrations.MIGRATION_10_11,
                    CardConfigMigrations.MIGRATION_11_12, CardConfigMigrations.MIGRATION_12_13,
                    CardConfigMigrations.MIGRATION_13_15, CardConfigMigrations.MIGRATION_15_16,
                    CardConfigMigrations.MIGRATION_16_17, CardConfigMigrations.MIGRATION_17_18,
                    CardConfigMigrations.MIGRATION_18_19, CardConfigMigrations.MIGRATION_19_20,
                    CardConfigMigrations.MIGRATION_20_21, CardConfigMigrations.MIGRATION_21_22,
                    CardConfigMigrations.MIGRATION_22_23, CardConfigMigrations.MIGRATION_23_24,
                    CardConfigMigrations.MIGRATION_24_25, CardConfigMigrations.MIGRATION_25_26,
                    CardConfigMigrations.MIGRATION_26_27, CardConfigMigrations.MIGRATION_27_28,
                    CardConfigMigrations.MIGRATION_28_29, CardConfigMigrations.MIGRATION_29_30,
                    CardConfigMigrations.MIGRATION_30_31, CardConfigMigrations.MIGRATION_31_32,
                    CardConfigMigrations.MIGRATION_32_33
                )
                // Room opens the file on first access, not here, so a missing migration step
                // surfaces then rather than at build.
                builder.build()
            }
            // Returns whatever runSubscribed returns for the card; case 3 of CardTaskSupplier
            // calls runDestroy the same way.
            2 -> AppCardWidgetProvider.runSubscribed(captured as SeedlingCard)
            3 -> {
                val animatorSummaryView = captured as AnimatorSummaryView
                // The returned supplier runs nothing until it is invoked; each invoke then logs
                // and decrements addedCount once.
                CardTaskSupplier(animatorSummaryView, 5)
            }
            4 -> {
                val serviceWithCards = captured as ServiceWithCards
                // Only the service id of the embedded service entity goes into the text.
                StringFormatter.concat("local findServiceByServiceIds,", serviceWithCards.serviceEntity.serviceId)
            }
            5 -> {
                // The text shows taskInfo as read at invoke time.
                val absResolveTask = captured as AbsResolveTask
                "resolve. packageInfo=" + absResolveTask.taskInfo
            }
            else -> {
                // The else branch takes every caseIndex that no case names and expects a Throwable; a
                // null message is handed to concat unchanged.
                val th = captured as Throwable
                StringFormatter.concat("sendRemoveIntentToMetis by decisionResults onFailure ", th.message)
            }
        }
    }
}
