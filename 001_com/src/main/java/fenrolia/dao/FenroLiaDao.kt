package fenrolia.dao

import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService

/** The services whose recommendation was reduced, and when (table reduce_recommend_service). */
interface FenroLiaDao {
    fun insertService(service: FenroLiaService): Long

    fun deleteByReduceTime(reduceTime: Long): Int

    fun queryServiceIdsWithin(duration: Long, time: Long): List<String?>?

    fun queryAll(): List<FenroLiaService>?
}
