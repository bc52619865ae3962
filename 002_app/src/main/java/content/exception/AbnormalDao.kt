/*
 * Reads killed-app details from the query parameters of a change URI, and registers or unregisters
 * a content observer on a fixed decision URI. Service ids come from the comma-separated ids
 * parameter, plus the service id that the UpkManager store gives for the pkg parameter. The
 * timestamp comes from the timestamp parameter. Registration and unregistration each run in a
 * coroutine on a newly built scope. Both prefer the SDK user context and fall back to the app
 * context's content resolver.
 */
package content.exception

import android.database.ContentObserver
import android.net.Uri
import app.card.Logger2
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.utils.CoroutineUtils
import com.garsatia.server.content.utils.cancelJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import upk.UpkManager

class AbnormalDao {

    companion object {
        /**
         * This lives in the companion object, so all instances share one job. Each register or
         * unregister call overwrites it, and cancelObserverJob cancels only the most recent one.
         */
        private var job: Job? = null

        private val APP_KILL_DECISION_URI =
            Uri.parse("content://com.oplus.garsatia.ums.decision/exception")
    }

    fun getKilledAppServiceIds(uri: Uri?): List<String> {
        // A set is used so that an id appearing both in ids and from the package lookup is
        // reported once. For example, ids=a,b with pkg resolving to service b gives [a, b].
        val killedAppList = mutableSetOf<String>()
        uri?.let {
            val code = uri.getQueryParameter("code")
            val pkg = uri.getQueryParameter("pkg")
            val ids = uri.getQueryParameter("ids")
            Logger2.i("AbnormalDao", "uri getQueryParameter code = $code, packageName = $pkg, serviceIds = $ids")
            ids?.split(",")?.forEach {
                killedAppList.add(it)
            }

            pkg?.let {
                val upk = UpkManager.getUpkStore().getEntityByPackage(pkg)
                upk?.let {
                    it.serviceId?.let { it1 -> killedAppList.add(it1) }
                }
            }
        }
        // A null uri, or one without ids and pkg, gives an empty list.
        val ret = killedAppList.toList()
        Logger2.verbose("AbnormalDao", "getKilledAppServiceIdsFromUms result = $ret")
        return ret
    }

    fun getKilledAppTimestamp(uri: Uri?): Long {
        // Stays 0 when uri is null or has no timestamp parameter.
        var ret = 0L
        uri?.let {
            val timestamp = uri.getQueryParameter("timestamp")
            timestamp?.let {
                // A non-numeric value makes toLong throw NumberFormatException to the caller.
                ret = timestamp.toLong()
            }
        }
        Logger2.verbose("AbnormalDao", "getKilledAppTimestamp result = $ret")
        return ret
    }

    fun registerAppKillObserver(decisionContentObserver: ContentObserver) {
        // app kill事件适配
        job = CoroutineScope(CoroutineUtils.DispatcherProvider.createJob(Dispatchers)).launch {
            // Any exception during registration is only logged at debug level, so the caller
            // cannot tell whether the observer was registered.
            try {
                ContentSdk.getUserContext()?.let {
                    Logger2.i("AbnormalDao", "get IUserContext,call AbnormalDao register()")
                    it.registerContentObserver(
                        APP_KILL_DECISION_URI,
                        false,
                        decisionContentObserver
                    )
                } ?: run {
                    // With notifyForDescendants set to false, changes to URIs beneath the decision
                    // URI do not notify this observer.
                    ContentSdk.getContext().contentResolver.registerContentObserver(
                        APP_KILL_DECISION_URI,
                        false,
                        decisionContentObserver
                    )
                    Logger2.i("AbnormalDao", "get Context,call AbnormalDao register()")
                }

                Logger2.i("AbnormalDao", "registerAppKillContentObserver")
            } catch (e: Exception) {
                Logger2.d("AbnormalDao", "registerAppKillContentObserver error", e)
            }
        }
    }

    fun cancelObserverJob(){
        cancelJob(job)
    }

    fun unregisterAppKillObserver(decisionContentObserver: ContentObserver) {
        // app kill事件适配
        job = CoroutineScope(CoroutineUtils.DispatcherProvider.createJob(Dispatchers)).launch {
            try {
                ContentSdk.getUserContext()?.let {
                    Logger2.i("AbnormalDao", "get IUserContext,call AbnormalDao unRegister()")
                    it.unregisterContentObserver(decisionContentObserver)
                } ?: run {
                    ContentSdk.getContext().contentResolver.unregisterContentObserver(
                        decisionContentObserver
                    )
                    Logger2.i("AbnormalDao", "get Context,call AbnormalDao unRegister()")
                }
                Logger2.i("AbnormalDao", "unregisterAppKillContentObserver")
            } catch (e: Exception) {
                Logger2.d("AbnormalDao", "unregisterAppKillContentObserver error", e)
            }
        }
    }
}
