package garsatia.app.groupcard

import garsatia.app.bean.CardConfigInfo

/** The host's list of cards that the group card shall leave out (e.g. cards already on the page). */
interface IGroupCardFilter {
    fun getFilterServices(): List<CardConfigInfo>?
}
