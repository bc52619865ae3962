/*
 * Works out which bundled upk files must be deployed. onPrepare parses the repository.info asset
 * into a map from package name to RepositoryUpk entries, using parseRepoElement, and then checks
 * each entry against the stored RepoInfo rows. Entries that are already deployed are removed from
 * existingRepos and skipped. All other entries are queued in pendingRepos as a host name and asset
 * path pair, after the file of any failed matching row has been deleted. existingRepos,
 * pendingRepos, isFileHashMatch and parseAndUpdate are inherited from AbsResolveTask, so onPrepare
 * changes state shared with that class.
 */
package app

import app.AbsResolveTask.RepositoryUpk
import app.fileutil.IoUtils
import app.fileutil.FileUtilsKt.deleteByPath
import app.pkg.PackageInfo2
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.pantanal.ums.cardservice.domain.CardActionMapper
import com.oplus.pantanal.ums.cardservice.domain.FilterPredicate
import com.oplus.ums.card.configuration.data.ResultLogSupplier
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.SAXException
import storage.ApkInfoManager
import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

class UpkResolveTask(packageInfo: PackageInfo2) : AbsResolveTask(packageInfo) {
    public override fun onPrepare() {
        // A parse failure is logged and leaves result holding whatever entries were added before
        // the error, possibly none. The loop below then queues only those entries.
        val result = HashMap<String, ArrayList<RepositoryUpk>>()
        var ins: InputStream? = null

        try {
            ins = AppContextHolder.getContext().assets
                .open(DeployPaths.repositoryPath + "repository.info")
            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc = dBuilder.parse(ins)
            parseRepoElement(doc.documentElement, result)
        } catch (e: IOException) {
            LogUtils2.error(TAG, "parseUpkInfo catch IOException: " + e.message)
        } catch (e: SAXException) {
            LogUtils2.error(TAG, "parseUpkInfo catch SAXException: " + e.message)
        } finally {
            IoUtils.close(ins)
            LogUtils2.debug(TAG) { "parseUpkInfo. result=$result" }
        }

        for ((_, value) in result) {
            for (upk in value) {
                val mDao = ApkInfoManager.getInstance().repoDao
                val tempList: List<RepoInfo> = mDao.getAllByPackageName(upk.hostName)
                // A row counts only if both its service id and its version code match the entry.
                // Rows for the same host with other versions are ignored here.
                val repo = tempList.firstOrNull {
                    it.serviceId == upk.id && it.versionCode == upk.version.toLong()
                }
                if (repo != null) {
                    LogUtils2.debug(TAG, ResultLogSupplier(upk, 3))

                    // An upk that is already deployed is dropped from the pending items instead of being reinstalled
                    val found = if (repo.status == 1) {
                        // Because of &&, parseAndUpdate runs only when the stored file's hash
                        // matches. Status 2 counts as deployed with no checks, and any other
                        // status counts as not deployed.
                        isFileHashMatch(repo) && parseAndUpdate(repo)
                    } else {
                        repo.status == 2
                    }

                    if (found) {
                        // The matched row is taken out of existingRepos, and continue skips the
                        // queueing below.
                        existingRepos.removeIf(FilterPredicate(1, CardActionMapper(repo, 3)))
                        LogUtils2.debug(TAG) { "mNeedRemoveUpkSet left $existingRepos." }
                        continue
                    }
                    // A matching row that failed the checks has its file deleted, and the entry is
                    // queued again below.
                    deleteByPath(repo.path)
                } else {
                    LogUtils2.info(TAG, "resolveUmsInternal, " + upk + " not existed")
                }

                // For entries from a <package> element, every id shares the package's path, so the
                // same host and path pair can be queued once per id.
                val upkFilePath: String = StringBuilder(DeployPaths.repositoryPath).append(upk.path).toString()
                pendingRepos.add(Pair(upk.hostName, upkFilePath))
            }
        }
    }

    companion object {
        private const val TAG: String = "UpkResolveTask"

        @JvmStatic
        fun parseRepoElement(rootNode: Element, upks: HashMap<String, ArrayList<RepositoryUpk>>?) {
            if (rootNode.tagName != "repo") {
                return
            }

            val children = rootNode.childNodes
            for (i in 0 until children.length) {
                val node = children.item(i)
                // Non-element nodes such as whitespace text give null and match neither branch.
                val nodeName = (node as? Element)?.tagName

                if (nodeName == "upk") {
                    val upkList = upks!!.getOrDefault(
                        AppContextHolder.getContext().packageName,
                        ArrayList<RepositoryUpk>()
                    )
                    val upkId = (node as Element).getAttribute("id")
                    val version = node.getAttribute("version")
                    val path = node.getAttribute("path")
                    val hostName = if (node.hasAttribute("hostName")) {
                        node.getAttribute("hostName")
                    } else {
                        AppContextHolder.getContext().packageName
                    }
                    upkList.add(RepositoryUpk(upkId, version, path, hostName))
                    upks[AppContextHolder.getContext().packageName] = upkList
                } else if (nodeName == "package") {
                    val upkList = ArrayList<RepositoryUpk>()
                    val pkgName = (node as Element).getAttribute("name")
                    val path = node.getAttribute("path")
                    val hostName = if (node.hasAttribute("hostName")) {
                        node.getAttribute("hostName")
                    } else {
                        AppContextHolder.getContext().packageName
                    }

                    // Every element child counts, whatever its tag name. Each takes its id and
                    // version from itself, but its path and hostName from the enclosing package.
                    val children2 = node.childNodes
                    for (j in 0 until children2.length) {
                        val node1 = children2.item(j)
                        if (node1.nodeType == Node.ELEMENT_NODE) {
                            val upkId = (node1 as Element).getAttribute("id")
                            val version = node1.getAttribute("version")
                            upkList.add(RepositoryUpk(upkId, version, path, hostName))
                        }
                    }
                    upks!![pkgName] = upkList
                }
            }
        }
    }
}
