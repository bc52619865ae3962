/*
 * Reducer that replaces the category list inside Main's content, copying every other field of the
 * old state.
 */
package com.garsatia.teltavel.main.briefsetting

import com.garsatia.teltavel.main.briefsetting.BriefSettingUiState.Main

class CategoriesReducer(private val categories: List<ContentCategory>) :
    (Main) -> BriefSettingUiState {

    override operator fun invoke(old: Main): Main =
        old.copy(content = old.content.copy(categories = categories))
}
