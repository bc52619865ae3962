package com.garsatia.server.content.servicedeploy

import app.fileutil.FileUtilsKt
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.oplus.ums.common.logger.LogUtils2
import storage.ApkInfoManager

/** The stored upks that a package no longer carries. */
object ServiceInfoSource {
    /**
     * Deletes each upk's file and row; a service left with no upk loses its cards too.
     */
    @JvmStatic
    fun removeRepos(repos: List<RepoInfo>) {
        val manager = ApkInfoManager.getInstance()
        for (repo in repos) {
            LogUtils2.info("ServiceInfoSource", "removeRepos. ${repo.packageName}-${repo.hash}")
            FileUtilsKt.deleteByPath(repo.path)
            manager.repoInfoService().dao.delete(repo)
            val serviceId = repo.serviceId ?: continue
            if (manager.repoInfoService().dao.queryByServiceId(serviceId) == null) {
                manager.cardInfoService().dao.deleteCardsByServiceId(serviceId)
            }
        }
    }
}
