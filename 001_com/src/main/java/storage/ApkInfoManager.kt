package storage

import app.install.dao.InstallInfoDao
import app.repository.dao.ApkInfoSafeDao
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import context.AppContextHolder
import app.install.dao.ServiceInfoRepository
import app.repository.dao.DownloadDao
import app.repository.dao.DownloadInfoSafeDao
import app.repository.dao.RepoInfoDao
import app.repository.dao.RepoInfoRepository
import app.repository.dao.ServiceInfoRepositoryProxy

/**
 * The local repository's upk tables as the deploy tasks read them: the download cache
 * (download_info), the packages (repo_info) and their installs (install_info), each behind its
 * safe DAO.
 */
class ApkInfoManager private constructor() {
    val cacheDao: DownloadDao by lazy { DownloadInfoSafeDao() }

    val repoDao: RepoInfoDao by lazy { RepoInfoRepository() }

    private val installInfoDao: InstallInfoDao by lazy { ServiceInfoRepository() }

    /** The installed packages (install_info). */
    fun installInfoDao(): InstallInfoDao = installInfoDao

    /** A table's DAO as the resolve tasks reach it. */
    class DaoService<T>(val dao: T)

    /** The upk packages (repo_info). */
    fun repoInfoService() = DaoService(repoDao as RepoInfoRepository)

    /** The cards that the resolved upks declare (card_info). */
    fun cardInfoService() = DaoService(LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()).cardDao())

    /** The apps that carry upks (apk_info). */
    fun apkInfoService() = DaoService(ApkInfoSafeDao())

    companion object {
        private val manager by lazy { ApkInfoManager() }

        @JvmStatic
        fun getInstance(): ApkInfoManager = manager

        @JvmStatic
        fun serviceInfoService(): app.repository.dao.ServiceInfoDao = ServiceInfoDao.getInstance()
    }

    /** The services' table (service_info). */
    object ServiceInfoDao {
        private val dao by lazy { ServiceInfoRepositoryProxy() }

        @JvmStatic
        fun getInstance(): app.repository.dao.ServiceInfoDao = dao
    }
}
