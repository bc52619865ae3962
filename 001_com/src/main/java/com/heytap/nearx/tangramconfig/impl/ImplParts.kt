// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.QueryConverter
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.util.getParameterUpperBound
import com.heytap.nearx.tangramconfig.util.getRawType
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList

/** The host a product is given outright. */
class FixedAreaCodeHost(override val configUpdateUrl: String) : AreaHost

/**
 * Answers a config service method: the query of its config, sync (the rows, or the first one) or
 * as an Observable of them ([async]).
 */
open class EntitiesAdapterImpl<T, R> internal constructor(
    private val cloudConfig: TangramConfigCtrl,
    private val returnType: Type,
    private val entityType: Type,
    private val async: Boolean
) : EntityAdapter<T, R>, IDataWrapper {

    /**
     * For an Observable return, the result is its first type argument; otherwise it is the return
     * type itself. rowType unwraps one List further, so Observable<List<Foo>> gives result
     * List<Foo> and row Foo, and a plain Foo gives Foo for both.
     */
    private val resultType: Type = if (async) getParameterUpperBound(0, returnType as ParameterizedType) else returnType
    private val rowType: Type = if (resultType.getRawType() == List::class.java) {
        getParameterUpperBound(0, resultType as ParameterizedType)
    } else {
        resultType
    }

    /**
     * A non-empty configId overrides the method's own config code. Each parameter handler gets the
     * argument at its index, or null when args is null or shorter, and null handlers are skipped.
     * A new executor is made for every call.
     */
    @Suppress("UNCHECKED_CAST")
    override fun adapt(configId: String?, methodParams: MethodParams, args: Array<Any>?): R? {
        val configCode = configId?.takeIf { it.isNotEmpty() } ?: methodParams.configCode
        val params = EntityQueryParams(configCode, resultType, rowType)
        methodParams.paramsHandlers.forEachIndexed { i, handler -> handler?.apply(params, args?.getOrNull(i)) }
        val executor = if (async) {
            ObservableQueryExecutor<T>(cloudConfig, configCode)
        } else {
            QueryExecutor<T>(cloudConfig, configCode)
        }
        return executor.queryEntities<R>(params, this)
    }

    /**
     * Shaping of the result list is left to the default wrapper.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, queryList: List<ResultT>?): ReturnT =
        IDataWrapper.Default.wrap<ResultT, ReturnT>(queryParams, queryList) as ReturnT

    companion object {
        val FACTORY: EntityAdapter.Factory = object : EntityAdapter.Factory {
            // The Observable raw type alone selects async. returnType is passed as both the return
            // and the entity type, and annotations are not used.
            override fun get(returnType: Type, annotations: Array<out Annotation>, cloudConfig: TangramConfigCtrl): EntityAdapter<*, *> {
                val async = returnType.getRawType() == Observable::class.java
                return EntitiesAdapterImpl<Any?, Any?>(cloudConfig, returnType, returnType, async)
            }
        }
    }
}

/** Runs the query of one config on its provider, and turns database rows into the entity type. */
open class QueryExecutor<T>(private val cloudConfig: TangramConfigCtrl, val configCode: String) {
    // Made with the executor, so the provider watches the trace before an observable executor does and has the new
    // path when that executor's re-query runs.
    private val provider = cloudConfig.newEntityProvider(configCode, cloudConfig.trace(configCode).configType)

    /**
     * Open so an observable executor can override it; the base version queries at once.
     */
    open fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R? = realQuery(queryParams, adapter)

    fun <R> realQuery(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        val converter = cloudConfig.newEntityConverter<Any?>(queryParams.entityType, emptyArray())
        // Query values are converted only when the converter is a QueryConverter and there are
        // values. It gets a copy, and the originals are replaced in place only when it returns
        // non-null.
        if (converter is QueryConverter && queryParams.queryLike.isNotEmpty()) {
            converter.convertQuery(HashMap(queryParams.queryLike))?.let {
                queryParams.queryLike.clear()
                queryParams.queryLike.putAll(it)
            }
        }
        val rows = provider?.queryEntities(queryParams) ?: emptyList()
        // CoreEntity rows are converted unless CoreEntity itself was asked for. mapNotNull drops
        // rows whose conversion is null, and drops all of them when there is no converter.
        val entities = rows.mapNotNull { row ->
            if (row is CoreEntity && queryParams.entityType != CoreEntity::class.java) converter?.convert(row) else row
        }
        return adapter.wrap<Any?, R>(queryParams, entities)
    }

    companion object {
        const val TAG = "QueryExecutor"
    }
}

/** The rows of a database config (a table of the columns data1..data100), matched by the query's values. */
class EntityDBProvider(private val context: Context, private val trace: ConfigTrace) : EntityProvider<CoreEntity> {
    /**
     * Volatile so that a path set by onConfigChanged is seen by queries on other threads.
     */
    @Volatile
    private var path: String = trace.configPath

    override fun onConfigChanged(configId: String, version: Int, configPath: String) {
        path = configPath
    }

    /**
     * A path is usable only when it is non-empty and the file exists; otherwise queries return an
     * empty list.
     */
    override fun hasInit(): Boolean = path.isNotEmpty() && File(path).exists()

    override fun queryEntities(queryParams: EntityQueryParams): List<CoreEntity> {
        if (!hasInit()) return emptyList()
        // The database is opened read-only for each query and closed by use. The first table that
        // is not internal or android_metadata is taken, and if there is none the result is an
        // empty list.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val table = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null
            ).use { if (it.moveToFirst()) it.getString(0) else null } ?: return emptyList()
            // Only keys named data plus one to three digits become conditions, bound as arguments.
            // {data1: "a", name: "x"} gives "data1 = ?" with ["a"], and no such key gives a null
            // selection, so every row is returned.
            val conditions = queryParams.queryLike.filterKeys { it.matches(Regex("data\\d{1,3}")) }
            val selection = conditions.keys.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }
            db.query(table, null, selection, conditions.values.toTypedArray(), null, null, null).use { cursor ->
                val rows = mutableListOf<CoreEntity>()
                // Columns are matched to CoreEntity's declared fields by name. Columns with no
                // field are skipped, and null cells become "".
                val fields = CoreEntity::class.java.declaredFields.associateBy { it.name }
                while (cursor.moveToNext()) {
                    val entity = CoreEntity()
                    for (i in 0 until cursor.columnCount) {
                        fields[cursor.getColumnName(i)]?.let { field ->
                            field.isAccessible = true
                            field.set(entity, cursor.getString(i) ?: "")
                        }
                    }
                    rows.add(entity)
                }
                rows
            }
        }
    }
}

/** The file of a file config; its watchers are told each new file. */
open class EntityFileProvider(private val trace: ConfigTrace) : EntityProvider<File> {
    @Volatile
    private var path: String = trace.configPath
    private val watchers = CopyOnWriteArrayList<(String, File) -> Unit>()

    /**
     * The path is updated even when the new file does not exist, but watchers are told only when
     * it does.
     */
    override fun onConfigChanged(configId: String, version: Int, configPath: String) {
        path = configPath
        val file = File(configPath)
        if (file.exists()) watchers.forEach { it(configId, file) }
    }

    override fun hasInit(): Boolean = path.isNotEmpty() && File(path).exists()

    /**
     * Returns at most one file: the current one, or none before a usable path exists.
     */
    override fun queryEntities(queryParams: EntityQueryParams): List<File> = if (hasInit()) listOf(File(path)) else emptyList()

    /**
     * A new watcher is called at once with the current file if there is one, then again on each
     * later change.
     */
    fun observeFileChanged(watcher: (String, File) -> Unit) {
        watchers.add(watcher)
        if (hasInit()) watcher(trace.configId, File(path))
    }
}

/** The directory of a plug-in config. */
class EntityPluginFileProvider(trace: ConfigTrace) : EntityFileProvider(trace)
