/*
 * Screen state: Main holds a ContentState whose category list defaults to empty, so the first
 * render shows no categories.
 */
package com.garsatia.teltavel.main.briefsetting

import com.garsatia.teltavel.main.base.BaseActionHandler

sealed class BriefSettingUiState : BaseActionHandler {
    data class Main(
        val content: ContentState = ContentState()
    ) : BriefSettingUiState()

    data class ContentState(
        val categories: List<ContentCategory> = emptyList()
    ) : BriefSettingUiState()
}
