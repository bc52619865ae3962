// Stand-in for the remote-views card engine's callback of a parse of a card's data, which can't be had.
package callback

import com.oplus.seedling.remoteviewsengine.RemoteViewData

interface RemoteViewEngineParseCallback {
    fun onParseData(remoteViewData: RemoteViewData?, originData: String?, resultCode: Int)
}
