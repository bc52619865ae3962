package cloud

import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.dao.BrandIconDao
import com.garsatia.server.repository.db.service_govern_db.dao.DomainCloudDao
import com.garsatia.server.repository.db.service_govern_db.dao.NordeViaDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceSwitchDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubDomainDao

/**
 * The DAOs of the settings database (static_setting.db), which is opened on first use.
 */
object CloudEntityStore {

    val instance: CloudEntityStore
        get() = this

    val holder: CloudEntityStore
        get() = this

    val settingDatabase: SettingDatabase
        get() = SettingDatabase.getInstance()

    /** Opens the database ahead of the DAO calls that follow; callers may go on through the store it returns. */
    @JvmStatic
    fun init(): CloudEntityStore {
        settingDatabase
        return this
    }

    @JvmStatic
    fun serviceSwitchDao(): ServiceSwitchDao = settingDatabase.getServiceSwitchDao()

    @JvmStatic
    fun nordeViaDao(): NordeViaDao = settingDatabase.getNordeViaDao()

    @JvmStatic
    fun subdomainDao(): SubDomainDao = settingDatabase.getSubdomainDao()

    val brandIconDao: BrandIconDao
        get() = settingDatabase.getBrandIconDao()

    @JvmStatic
    fun domainCloudDao(): DomainCloudDao = settingDatabase.getDomainCloudDao()
}
