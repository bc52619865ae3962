/*
 * Loads every stored switch from the repository, groups the switches by category into
 * ContentCategory rows, and publishes the rows into Main state through the reducers. A Load intent
 * rebuilds the list. A ToggleSwitch intent parses the switch id out of the row key and writes the
 * new enabled flag while keeping the stored extra. It rebuilds the list only when that write
 * succeeds. The keys built in buildCategories and the keys parsed in handleIntent must share the
 * brief_switch_ prefix.
 */
package com.garsatia.teltavel.main.briefsetting

import android.app.Application
import androidx.window.embedding.SwitchTaskSupplier
import valtevex.ValteVexProvider
import com.garsatia.teltavel.main.base.BaseViewModel
import com.garsatia.teltavel.main.briefsetting.BriefSettingUiState.Main
import com.garsatia.teltavel.settings.ValteVex
import com.garsatia.teltavel.settings.data.ValteVexType
import app.log.AppLogger

private const val TAG = "BriefSettingVM"

class BriefSettingViewModel(app: Application) : BaseViewModel<BriefSettingUiState, BriefSettingAction>(app) {
    /**
     * Created on first use from the supplier given to lazy, then reused for every intent.
     */
    private val repository: ValteVexProvider by lazy(SwitchTaskSupplier(5) as () -> ValteVexProvider)

    /**
     * Starts with no categories until Load runs.
     */
    override fun createInitialState(): BriefSettingUiState = Main()

    override suspend fun handleIntent(action: BriefSettingAction) {
        when (action) {
            BriefSettingAction.Load -> {
                val categoryList = buildCategories()
                updateState(CategoriesReloadReducer(categoryList))
            }

            is BriefSettingAction.ToggleSwitch -> {
                // Key shapes that do not parse are ignored: brief_switch_12 gives 12, while
                // brief_switch_x gives null and returns.
                val id = action.key.removePrefix("brief_switch_").toIntOrNull() ?: return
                val type = ValteVexType.findById(id) ?: return
                // Read before writing so the new record keeps the stored extra; this is null when
                // nothing is stored yet.
                val current = repository.storage.findBySwitchId(id)
                AppLogger.d(TAG) {
                    "query(id=$id): current=${current?.isEnabled}, toggling to checked=${action.checked}"
                }
                val ok = repository.update(
                    ValteVex(
                        switch = type,
                        isEnabled = action.checked,
                        extra = current?.extra,
                    )
                )
                // A failed write leaves the state untouched and skips the reload.
                if (!ok) {
                    AppLogger.d(TAG) {
                        "update(id=$id, checked=${action.checked}): failed"
                    }
                    return
                }
                AppLogger.d(TAG) {
                    "update(id=$id, checked=${action.checked}): ok, refreshing list"
                }
                val categoryList = buildCategories()
                updateState(CategoriesReducer(categoryList))
            }
        }
    }

    fun buildCategories(): List<ContentCategory> {
        val app = getApplication<Application>()
        val list = repository.storage.getAll()
        AppLogger.d(TAG) {
            "queryAll: size=${list.size}, items=${list.map { "${it.switch.nameResId}=${it.isEnabled}" }}"
        }
        // groupBy keeps categories in order of first appearance, and items within a category keep
        // storage order.
        return list.groupBy { it.switch.category }
            .map { (category, categorySwitchList) ->
                ContentCategory(
                    categoryKey = "category_${category.name.lowercase()}",
                    categoryName = category.getName(app),
                    items = categorySwitchList.map { switch ->
                        ContentSettingItem(
                            key = "brief_switch_${switch.switch.id}",
                            title = switch.switch.getName(app),
                            summary = switch.switch.getDesc(app),
                            checked = switch.isEnabled
                        )
                    }
                )
            }
            .filter { it.items.isNotEmpty() }
    }
}
