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

    /** Opens the database ahead of the DAO calls that follow. */
    @JvmStatic
    fun init() {
        settingDatabase
    }

    @JvmStatic
    fun serviceSwitchDao(): ServiceSwitchDao = settingDatabase.getSettingDao()

    fun switchDao(): ServiceSwitchDao = serviceSwitchDao()

    fun getSwitchDao(): ServiceSwitchDao = serviceSwitchDao()

    fun cloudSwitchDao(): ServiceSwitchDao = serviceSwitchDao()

    @JvmStatic
    fun nordeViaDao(): NordeViaDao = settingDatabase.getNordeViaDao()

    fun getDao(): NordeViaDao = nordeViaDao()

    fun getSafeDao(): NordeViaDao = nordeViaDao()

    @JvmStatic
    fun subdomainDao(): SubDomainDao = settingDatabase.getSubdomainDao()

    val brandIconDao: BrandIconDao
        get() = settingDatabase.getSettingDao2()

    @JvmStatic
    fun domainCloudDao(): DomainCloudDao = settingDatabase.getDomainCloudDao()

    fun domainDao(): DomainCloudDao = domainCloudDao()
}
