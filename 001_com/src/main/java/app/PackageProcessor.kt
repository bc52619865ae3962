/*
 * Stores an incoming package stream as a .upk file in the deploy store, and reads a package
 * descriptor XML from a stream into a PackageItem. savePackageFile and parsePackageInfo each
 * consume a ZipInputStream positioned at the entry to read. parsePackageInfo passes the parsed
 * root element to parsePackageElement, which can also be called directly with an element that is
 * already parsed.
 */
package app

import app.AbsResolveTask.PackageItem
import app.fileutil.TextReadKt.readStream
import app.fileutil.FileWriteUtilsKt.writeStreamToFile
import com.garsatia.server.common.utils.FileUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicedeploy.DeployPaths
import org.w3c.dom.Element
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

object PackageProcessor {
    private const val TAG: String = "PackageProcessor"

    /**
     * Writes the package stream to a uniquely named .upk file in the store directory.
     */
    @JvmStatic
    fun savePackageFile(packageName: String?, path: String?, zis: ZipInputStream): ItemInfo? {
        val hashed = FileUtils.hashString(packageName + path)
        val dest = DeployPaths.storePath + hashed + "_" + System.currentTimeMillis() + ".upk"
        val destFile = File(dest)

        if (!writeStreamToFile(destFile, zis)) {
            return null
        }

        val hash = FileUtils.hashFile(destFile) ?: return null
        return ItemInfo(hash, dest)
    }

    @JvmStatic
    fun parsePackageInfo(zis: ZipInputStream): PackageItem? {
        LogUtils2.info(TAG, "parsePackageInfo.")
        // The whole entry is read into memory before parsing, and a null read is treated as empty
        // text.
        val text = readStream(zis) ?: ""

        val result = try {
            val dbf = DocumentBuilderFactory.newInstance()
            // External entities and external DTD loading are switched off. If the parser rejects
            // one feature, the remaining calls in this block are skipped and the failure is
            // logged, but parsing still goes ahead.
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            } catch (e: ParserConfigurationException) {
                LogUtils2.debug(TAG, "parsePackageInfo feature not supported. e=${e.message}")
            }
            dbf.isXIncludeAware = false
            dbf.isExpandEntityReferences = false
            val doc = dbf.newDocumentBuilder().parse(InputSource(StringReader(text)))
            parsePackageElement(doc.documentElement)
        } catch (e: IOException) {
            LogUtils2.debug(TAG, "parsePackageInfo catch IOException. e=${e.message}")
            null
        } catch (e: SAXException) {
            LogUtils2.debug(TAG, "parsePackageInfo catch SAXException. e=${e.message}")
            null
        }
        LogUtils2.info(TAG, "parsePackageInfo. result=$result")
        return result
    }

    @JvmStatic
    fun parsePackageElement(packageInfoDocElement: Element): PackageItem {
        var name: String? = null
        var path: String? = null

        if (packageInfoDocElement.tagName == "package") {
            name = packageInfoDocElement.getAttribute("name")
            val children = packageInfoDocElement.childNodes
            for (i in 0 until children.length) {
                val node = children.item(i)
                if (node is Element && node.hasAttribute("isMain")) {
                    path = node.getAttribute("path")
                }
            }
        }

        return PackageItem(name ?: "", path ?: "")
    }
}
