package com.garsatia.server.decision.result

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Publishes the stored scene decision results (table scene_decision_result) to the entrances
 * through content://com.oplus.garsatia.ums.scenedecision: "scene_all_data" answers the rows that
 * match the caller's selection. Observers of that URI are told by [DecisionStoreHelper] whenever
 * the scene results change. Written from its callers.
 */
class SceneDecisionProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        LogUtils2.info(TAG, "query uri path=${uri.path}, caller=$callingPackage")
        if (uri.pathSegments.firstOrNull() != PATH_ALL_DATA) {
            LogUtils2.warn(TAG, "query: unknown uri $uri")
            return null
        }
        GlobalScope.launch(ExecutorProvider.governDefaultDispatcher(), block = SceneDecisionProviderRecordSceneQueryInfoClosure(
            callingPackage.orEmpty(), "$uri, $selection, ${selectionArgs?.contentToString()}"))
        CloudEntityManager.init()
        return CloudEntityManager.sceneResultDao.rawQueryCursor(
            DecisionProvider.buildQuery("scene_decision_result", projection, selection, selectionArgs, sortOrder)
        )
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private const val TAG = "SceneDecisionProvider"
        private const val PATH_ALL_DATA = "scene_all_data"

        /** The URI whose observers hear of every change of the scene decision results. */
        @JvmField
        val SCENE_DECISION_URI: Uri = Uri.parse("content://com.oplus.garsatia.ums.scenedecision")

        /** The host package that a scene result belongs to, the key its results are grouped by. */
        @JvmStatic
        fun logQueryPlatformVersion(version: String): String = "queryPlatformVersion: $version"

        @JvmStatic
        fun logEntranceCaller(caller: String): String = "query from entrance caller: $caller"

        @JvmStatic
        fun getHostPackageOf(entity: SceneResultEntity): String? = entity.hostPackage

        /** The key under which scene results of one service are merged. */
        @JvmStatic
        fun getServiceIdForMerge(entity: SceneResultEntity): String? = entity.serviceId

        @JvmStatic
        fun setSgExtraInfo(entity: SceneResultEntity, extraInfo: String): SceneResultEntity =
            entity.apply { sgExtraInfo = extraInfo }

        /** Whether the request's location [filter] keeps the scene result [obj]. */
        @JvmStatic
        fun invokeLocationPredicate(obj: Any?, filter: (Any?) -> Any?): Boolean = filter(obj) == true

        @JvmStatic
        fun logDoEntryStart(serviceId: String?, list: List<*>?): String =
            "doEntry start, serviceId:$serviceId, results:${list?.size}"
    }
}
