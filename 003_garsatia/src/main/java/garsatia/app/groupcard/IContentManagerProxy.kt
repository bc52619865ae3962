package garsatia.app.groupcard

import garsatia.content.ContentManager

/** The host's card configurations as the group card reaches them. */
interface IContentManagerProxy {
    fun getContentManager(): ContentManager?
}
