package deploy

import app.AbsResolveTask
import app.pkg.PackageInfo2

/**
 * Resolves the upks of one app: those it carries in its apk's assets (the scanner's upk entries) or,
 * for a forced single-file deploy, the upk files at the package's paths.
 */
class PackageDeployTask(packageInfo: PackageInfo2) : AbsResolveTask(packageInfo) {
    override fun onPrepare() {
        for (path in taskInfo.path) {
            pendingRepos.add(Pair(taskInfo.packageName, if (forceUpdate) path else path.removePrefix("assets/")))
        }
    }
}
