/*
 * Relays app-kill notifications from a content observer to one registered AppKilledListener.
 * register stores the listener and has the DAO register the observer. On each change, the observer
 * launches a coroutine on the MainScope that reads service ids and the timestamp from the change
 * URI on the IO dispatcher, then calls the listener on the main dispatcher. stop cancels the
 * latest such coroutine and the DAO's latest register or unregister job.
 */
package content.exception

import android.database.ContentObserver
import android.net.Uri
import app.card.Logger2
import com.garsatia.server.content.utils.cancelJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AbnormalCenter : CoroutineScope by MainScope() {

    /**
     * unregister does not clear this; a later register call replaces it.
     */
    private var callback: AppKilledListener? = null

    private var job: Job? = null

    private val daoLazy = lazy { AbnormalDao() }

    private val dao: AbnormalDao by daoLazy


    private val appKillObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Logger2.e("AbnormalCenter", "receive app kill onChange event from ums")
            // Only the most recent launch is kept, so stop cannot reach earlier coroutines that
            // are still running.
            job = launch {
                val servicesId = withContext(Dispatchers.IO) {
                    dao.getKilledAppServiceIds(uri)
                }
                val timestamp = withContext(Dispatchers.IO) {
                    dao.getKilledAppTimestamp(uri)
                }
                callback?.onAppKilled(servicesId, timestamp)
            }
        }
    }


    fun register(callback: AppKilledListener) {
        this.callback = callback
        dao.registerAppKillObserver(appKillObserver)
    }

    fun unregister() {
        dao.unregisterAppKillObserver(appKillObserver)
    }

    fun stop() {
        cancelJob(job)
        dao.cancelObserverJob()
    }

}
