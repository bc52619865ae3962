package com.garsatia.server.decision.result

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.PreviewDebugDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * Publishes the stored intent decision results (table decision_result), with the system and preview
 * results, to the entrances through content://com.oplus.garsatia.ums.decision: "services" and
 * "decision_all_data" answer the rows that match the caller's selection. Observers of that URI are
 * told by [DecisionStoreHelper] whenever the results change. Written from its callers.
 */
class DecisionProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val path = uri.pathSegments.firstOrNull()
        LogUtils2.info(TAG, "query path=$path, caller=$callingPackage")
        if (path != PATH_SERVICES && path != PATH_ALL_DATA) {
            LogUtils2.warn(TAG, "query: unknown uri $uri")
            return null
        }
        // an entrance that asks without naming itself gets its own results; without a validated network only the
        // instant results that the cloud's list keeps
        val filter = DecisionResultFilter(TAG)
        val (entranceSelection, entranceArgs) =
            filter.buildEntranceSelection(selection, selectionArgs?.let { arrayOf(*it) }, callingPackage)
        val (finalSelection, finalArgs) = filter.applyInstantFilter(context, entranceSelection, entranceArgs)
        val caller = callingPackage.orEmpty()
        GlobalScope.launch(ExecutorProvider.governDefaultDispatcher(), block =
            DecisionProviderRecordQueryInfoClosure(caller, "$uri, $finalSelection, ${finalArgs?.contentToString()}"))
        // the intent results, then the system results (asked with a selection) and the preview results, merged
        val start = System.currentTimeMillis()
        val select = AtomicReference(finalSelection)
        // the merged cursor is read by position under decision_result's names: every part answers its columns in its order
        CloudEntityManager.init()
        val columns = projection?.let { arrayOf(*it) }
            ?: CloudEntityManager.resultDao().rawQueryCursor(emptyQuery("decision_result")).use { it.columnNames }
        val cursors = runBlocking {
            val system = finalSelection?.let {
                async(block = if (path == PATH_SERVICES) DecisionProviderQueryCursorSystemResultClosure(this@DecisionProvider, sortOrder, select, columns, finalArgs)
                else DecisionProviderQueryCursorSystemResultClosure2(this@DecisionProvider, sortOrder, select, columns, finalArgs))
            }
            val preview = async(block = DecisionProviderQueryPreviewResultsClosure(this@DecisionProvider, sortOrder, select, columns, finalArgs))
            val systemCursor = system?.await()
            val previewCursor = preview.await()
            arrayOf(CloudEntityManager.resultDao()
                .rawQueryCursor(buildQuery("decision_result", columns, finalSelection, finalArgs, sortOrder)), systemCursor, previewCursor)
        }
        LogUtils2.info(TAG, DeferredOcsLogSupplier(0, System.currentTimeMillis() - start, caller)::invoke)
        return MergeCursor(cursors)
    }

    /** The stored system results that match the caller's selection (table system_decision_result). */
    fun filterSystemDecisionResult(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        CloudEntityManager.init()
        return CloudEntityManager.resultDao()
            .rawQueryCursor(buildQuery("system_decision_result", projection, selection, selectionArgs, sortOrder))
    }

    /** The preview results made for a card preview that match the caller's selection; the columns the table lacks are NULL. */
    fun filterPreviewDecisionResult(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = PreviewDebugDatabase.getInstance().run {
        val own = query(emptyQuery("preview_debug_result")).use { it.columnNames.toSet() }
        query(buildQuery("preview_debug_result", projection?.map { if (it in own) it else "NULL AS $it" }?.toTypedArray(),
            selection, selectionArgs, sortOrder))
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private const val TAG = "DecisionResultProvider"
        private const val PATH_SERVICES = "services"
        private const val PATH_ALL_DATA = "decision_all_data"

        /** The URI whose observers hear of every change of the intent decision results. */
        @JvmField
        val DECISION_URI: Uri = Uri.parse("content://com.oplus.garsatia.ums.decision")

        /** The intent decision results last stored, as this process holds them. */
        @JvmField
        val allDecisionResult: MutableList<ResultEntity> = CopyOnWriteArrayList()

        /** A stored result as the lists of results are keyed: its service id. */
        @JvmStatic
        fun mapResultEntity(entity: ResultEntity): String? = entity.serviceId

        @JvmStatic
        fun setSgExtraInfo(entity: ResultEntity, extraInfo: String): ResultEntity = entity.apply { sgExtraInfo = extraInfo }

        @JvmStatic
        fun querySystemUiVersionMessage(version: String): String = "query systemui version: $version"

        /** Tells the entrances that the results changed for a reason other than a decision. */
        @JvmStatic
        fun notifyDecisionResultChangeFromOther() {
            DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.OTHER)
        }

        /** Hands the cached intents to the service decision again, as its rescan does. */
        @JvmStatic
        fun sendCachedIntents() {
            val intents = IntentManager.getInstance().getCachedIntents() ?: return
            GlobalScope.launch(ExecutorProvider.governDefaultDispatcher()) {
                ServiceDecisionManager.getInstance().sendIntentList(intents)
            }
        }

        /** A result's place in time: the time of the intent it answers. */
        @JvmStatic
        fun getSortTime(entity: ResultEntity): Long = entity.timestamp

        /** Sorts the results by their score, highest first. */
        @JvmStatic
        fun negativeScoreSortKey(entity: ResultEntity): Float = -entity.score

        /** Whether [filter] keeps the result [obj]. */
        @JvmStatic
        fun matchesQueryPredicate(obj: Any?, filter: (Any?) -> Any?): Boolean = filter(obj) == true

        @JvmStatic
        fun mergeCursorDoneMessage(time: Long, message: String): String = "merge cursor done, cost:${time}ms, $message"

        @JvmStatic
        fun finalResultSizeMessage(result: List<ResultEntity>): String =
            "[filterNonePersistentEntranceResults] final size:${result.size}"

        @JvmStatic
        fun bottomCardQueryMessage(serviceId: String?, list: List<*>?): String =
            "query bottom card of $serviceId, results:${list?.size}"

        /**
         * The caller's selection and order run on [table]; its arguments are bound as parameters.
         */
        /** No row of [table], only its columns. */
        private fun emptyQuery(table: String): SupportSQLiteQuery = SupportSQLiteQueryBuilder.builder(table).limit("0").create()

        internal fun buildQuery(
            table: String,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
        ): SupportSQLiteQuery = SupportSQLiteQueryBuilder.builder(table).apply {
            columns(projection)
            selection(selection, selectionArgs)
            orderBy(sortOrder)
        }.create()
    }
}
