/*
 * Reads line-based text where the first non-blank line not starting with # is a meta line that the
 * subclass accepts or rejects, and each later such line is split on commas and turned into an
 * element by parseLine. The typed parse forwards to the shared companion parse and casts its
 * untyped list back. The reader is handed to closeQuietly whether parsing ends normally, breaks or
 * throws.
 */
package app.parser

import app.fileutil.IoUtils
import com.oplus.ums.common.logger.LogUtils2
import java.io.BufferedReader
import java.io.IOException

abstract class LineFileParser<Element> {
    abstract fun parseLine(props: ArrayList<String>): Element

    abstract fun isNewerVersion(meta: String): Boolean

    fun parse(reader: BufferedReader, ignoreVersion: Boolean): Pair<String, ArrayList<Element>>? =
        @Suppress("UNCHECKED_CAST")
        (parse(this, reader, ignoreVersion) as Pair<String, ArrayList<Element>>?)

    companion object {
        fun splitFields(line: String): ArrayList<String> {
            // Fields are trimmed but empty ones are kept, so "a, ,b" gives [a, "", b].
            val list = line.split(",").map { it.trim() }
            return ArrayList(list)
        }

        @Suppress("CyclomaticComplexMethod", "NestedBlockDepth")
        internal fun parse(
            parser: LineFileParser<*>,
            reader: BufferedReader,
            ignoreVersion: Boolean
        ): Pair<String, ArrayList<Any?>>? {
            var metaLine: String? = null
            val elements = ArrayList<Any?>()
            try {
                while (true) {
                    val line = reader.readLine()
                    if (line == null) {
                        break
                    }
                    val trimLine = line.trim()
                    // The first non-comment line is the meta line, later ones are elements
                    if (trimLine.isNotEmpty() && !trimLine.startsWith("#")) {
                        if (metaLine == null) {
                            LogUtils2.d("InnerLineFileParser", "doParse, line for meta: $line")
                            // The meta line is stored untrimmed, and with ignoreVersion true
                            // isNewerVersion is never called.
                            if (ignoreVersion || parser.isNewerVersion(line)) {
                                metaLine = line
                            } else {
                                // Meta line rejected: nothing is parsed
                                break
                            }
                        } else {
                            elements.add(parser.parseLine(splitFields(line)))
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException only stops reading: the meta line and the elements read so far
                // are still returned.
                LogUtils2.e(
                    "InnerLineFileParser",
                    "doParse fail:${e.message}"
                )
            } finally {
                IoUtils.closeQuietly(reader)
            }
            // Null means no meta line was accepted, as for a file of only blank and # lines.
            return if (metaLine == null) {
                null
            } else {
                Pair(metaLine, elements)
            }
        }
    }
}
