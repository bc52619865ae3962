package app.searchbar

import android.content.Context
import app.groupcard.permission.GroupCardPermissionManager
import garsatia.app.groupcard.GroupCardDisplayState

/**
 * Decides from the saved permission states what the group card shows: the privacy statement
 * first, then the suggestion switch, then the services' permissions, else the cards.
 */
class DisplayStateProvider {
    fun getDisplayState(context: Context): GroupCardDisplayState {
        val manager = GroupCardPermissionManager.getInstance()
        return when {
            !manager.getPrivacyStatus().getSavedStatus() || !manager.getPermissionGuideStatus().getSavedStatus() ->
                GroupCardDisplayState.SHOW_PRIVACY_VIEW
            !manager.getAdviceSwitchStatus().getSavedStatus() -> GroupCardDisplayState.SHOW_ADVICE_OFF_VIEW
            !manager.getMetisEnhanceStatus().getSavedStatus() -> GroupCardDisplayState.SHOW_NO_PERMISSION_VIEW
            else -> GroupCardDisplayState.SHOW_NOT_EMPTY_VIEW
        }
    }
}
