/*
 * A lazily created single store that reads and clears preview results through
 * PreviewResultDaoSafe, which is built only on first use.
 */
package repository

import com.garsatia.server.repository.db.service_govern_db.dao.PreviewResultDaoSafe
import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity

/**
 * The preview results kept in the preview-debug database (preview_debug_result).
 */
class PreviewResultStore private constructor() {
    private val dao by lazy { PreviewResultDaoSafe() }

    fun getAll(): List<PreviewResultEntity>? = dao.getAll()

    fun clear(): Int = dao.clear()

    companion object {
        // This lazy is SYNCHRONIZED, so concurrent first calls to getInstance get the same store.
        private val store by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PreviewResultStore() }

        @JvmStatic
        fun getInstance(): PreviewResultStore = store
    }
}
