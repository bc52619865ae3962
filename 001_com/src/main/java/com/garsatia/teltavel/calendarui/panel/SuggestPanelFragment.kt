/*
 * Supplies the base panel with a new SuggestContentFragment as its content.
 */
package com.garsatia.teltavel.calendarui.panel

class SuggestPanelFragment : BasePanelFragment<SuggestContentFragment>() {
    override fun createContentFragment(): SuggestContentFragment {
        return SuggestContentFragment()
    }
}
