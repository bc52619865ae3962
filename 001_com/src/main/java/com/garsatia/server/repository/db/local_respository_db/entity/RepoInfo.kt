package com.garsatia.server.repository.db.local_respository_db.entity

import androidx.annotation.Keep

/**
 * One row of repo_info: a downloaded upk package, keyed by its hash; packageName refers to
 * apk_info.
 */
@Keep
data class RepoInfo(
    var hash: String?,
    var packageName: String?,
    var serviceId: String?,
    var versionCode: Long?,
    var path: String?,
    var signature: String? = null,
    var status: Int? = null,
    var parentPackage: String? = null,
    var isMain: Int,
    var url: String? = null,
    var name: String? = null,
    var action: String? = null,
    var domain: String? = null,
    var platformVersion: Long? = null,
    var supportEntry: Int? = null
) {
    /** Read from the package's own files, not stored in repo_info. */
    var configJson: String? = null
    var cardConfigJson: String? = null
    var seedlingType: String? = null
    var useTemplate: String? = null
}
