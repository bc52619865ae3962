/*
 * Single function object whose kind picks one of four behaviors on the captured value. Kind 0 adds
 * the appLimit column to the captured database and returns Unit. Kind 1 keeps a CardConfigPo only
 * when none of its packages is hidden, and kind 2 matches a widget provider's package name. Any
 * other kind compares a QueryInfo action with the captured SeedlingCacheInfo. A captured value or
 * argument of the wrong type for the kind throws ClassCastException.
 */
package com.oplus.ums.card.configuration.data

import android.appwidget.AppWidgetProviderInfo
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.garsatia.server.content.discover.discover.QueryInfo
import app.seedling.SeedlingCacheInfo
import androidx.sqlite.db.SupportSQLiteDatabase

class ConfigFilterLambda(
    val captured: Any,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                (captured as SupportSQLiteDatabase).execSQL("ALTER TABLE CloudCardConfig ADD COLUMN appLimit TEXT")
                Unit
            }
            1 -> {
                // listOfNotNull drops a null packageName, so the hidden check can receive an empty
                // list.
                val cardConfigPo = p0 as CardConfigPo
                // Type 2 configs also depend on the weather package
                (captured as CardConfigRepository).hiddenPackageStore.value.isAnyPackageHidden(
                    listOfNotNull(
                        cardConfigPo.packageName,
                        if (cardConfigPo.type == 2) "com.coloros.weather2" else null
                    )
                ).not()
            }
            2 -> (captured as String) == (p0 as AppWidgetProviderInfo).provider.packageName
            else -> (p0 as QueryInfo).action == (captured as SeedlingCacheInfo).singleAction
        }
    }
}
