package upk.dao

import com.garsatia.server.content.upkmanage.entity.UpkEntity
import kotlinx.coroutines.flow.Flow

/**
 * The seedling database's store of downloaded UPKs, one row per service and version. A row marked
 * for deletion (need_delete 1) stays until [deleteInvalid] removes the marked rows.
 */
interface UpkDao {
    fun insert(upkEntity: UpkEntity)

    fun update(upkEntity: UpkEntity)

    /** The number of rows removed. */
    fun deleteByServiceId(serviceId: String): Int

    fun selectByVersion(versionCode: Int, serviceId: String?): UpkEntity?

    /** Emits the whole table again on each change; null where the store cannot observe it. */
    fun selectAll(): Flow<List<UpkEntity>>?

    /** The file directories of the rows marked for deletion. */
    fun selectAllServiceIds(): List<String?>?

    /** The service's row that is not marked for deletion (need_delete -1). */
    fun selectByServiceId(serviceId: String): UpkEntity?

    /** Removes the rows marked for deletion. */
    fun deleteInvalid()

    /** Marks the service's row of that version for deletion. */
    fun updateDeleteFlag(versionCode: Int, serviceId: String)
}
