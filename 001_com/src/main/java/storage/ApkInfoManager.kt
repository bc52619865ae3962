package storage

import app.repository.dao.DownloadDao
import app.repository.dao.DownloadInfoSafeDao
import app.repository.dao.RepoInfoDao
import app.repository.dao.RepoInfoRepository
import app.repository.dao.ServiceInfoRepositoryProxy

/**
 * The local repository's upk tables as the download task reads them: the download cache
 * (download_info) and the installed packages (repo_info), each behind its safe DAO.
 */
class ApkInfoManager private constructor() {
    val cacheDao: DownloadDao by lazy { DownloadInfoSafeDao() }

    val repoDao: RepoInfoDao by lazy { RepoInfoRepository() }

    companion object {
        private val manager by lazy { ApkInfoManager() }

        @JvmStatic
        fun getInstance(): ApkInfoManager = manager
    }

    /** The services' table (service_info). */
    object ServiceInfoDao {
        private val dao by lazy { ServiceInfoRepositoryProxy() }

        @JvmStatic
        fun getInstance(): app.repository.dao.ServiceInfoDao = dao
    }
}
