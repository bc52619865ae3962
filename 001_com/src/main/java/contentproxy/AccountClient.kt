package contentproxy

import android.content.Context
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.client.GarsatiaClient
import garsatia.content.ContentManager

/** The card SDK's card configurations as the group card plug-in reaches them. */
class AccountClient(private val client: GarsatiaClient, private val context: Context) : IContentManagerProxy {
    override fun getContentManager(): ContentManager? = client.getContentManager(context)
}
