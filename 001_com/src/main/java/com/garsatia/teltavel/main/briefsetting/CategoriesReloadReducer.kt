/*
 * Reducer used on Load: swaps in the new categories via copy, keeping all other fields of Main and
 * its content.
 */
package com.garsatia.teltavel.main.briefsetting

import com.garsatia.teltavel.main.briefsetting.BriefSettingUiState.Main

class CategoriesReloadReducer(private val categories: List<ContentCategory>) :
    (Main) -> BriefSettingUiState {

    override operator fun invoke(old: Main): Main =
        old.copy(content = old.content.copy(categories = categories))
}
