/*
 * Reads a line-based mapping config. Blank lines and lines starting with '#' are ignored, and the
 * first remaining line is the version. Each later line must split on commas into exactly three
 * trimmed fields. readVersion stops at that first valid line. parseIntentMapFile and
 * parseActionFile run the same loop and differ only in building a ConfigResult of Mapping entries
 * or an ActionResult of ActionEntry entries; parse converts the latter into an ActionMapConfig.
 * Every reader is closed in finally, and an IOException mid-read is logged while the lines
 * gathered so far are still used.
 */
package com.garsatia.server.content.discover.map

import com.oplus.ums.common.logger.LogUtils2
import config.ActionResult
import config.ConfigResult
import fileutils.FileReadUtils
import mapconfig.ActionMapConfig
import mapping.ActionEntry
import app.seedling.ElleNo
import app.seedling.Mapping as MappingEntry
import java.io.BufferedReader
import java.io.File
import java.io.IOException

/**
 * 从映射配置文件解析出版本与映射关系
 */
object IntentMapReader {
    private const val LOG_TAG = "IntentMapReader"

    /**
     * 解析服务映射配置文件的版本
     */
    fun readVersion(file: File): String? {
        // A null reader yields null, the same result as a file with no valid line, so the caller
        // cannot tell the two apart.
        val reader = FileReadUtils.readerOf(file) ?: return null
        try {
            var line = reader.readLine()?.trim()
            while (line != null) {
                // 跳过注释
                if (isValidLine(line)) {
                    // Returns the first non-comment, non-blank line, trimmed: for "# header", "",
                    // " 7 " the result is "7". No numeric check is made here.
                    return line
                }
                line = reader.readLine()?.trim()
            }
        } catch (e: IOException) {
            LogUtils2.error(
                LOG_TAG,
                "getConfigVersion wrong:" + e.message
            )
        } finally {
            reader.close()
        }
        return null
    }

    // 跳过注释行和空行
    private fun isValidLine(line: String): Boolean {
        // Lines are trimmed before this check, so an indented "  #x" counts as a comment and a
        // whitespace-only line counts as blank.
        return line.isNotEmpty() && !line.startsWith("#")
    }

    /**
     * 解析服务映射配置
     */
    @Throws(IOException::class)
    fun parseIntentMapFile(reader: BufferedReader?): ConfigResult? {
        // 如果reader为空
        if (reader == null) {
            return null
        }
        // 解析file ,得到配置
        var version: String? = null
        // Each element is a three-field list already checked by parseLine.
        val configs: MutableList<List<String?>> = ArrayList()
        try {
            var line = reader.readLine()?.trim()
            while (line != null) {
                // 跳过注释和空行
                if (!isValidLine(line)) {
                    line = reader.readLine()?.trim()
                    continue
                }
                // 第一个有效行为版本号
                if (version == null) {
                    // Whichever valid line comes first becomes the version, even if it contains
                    // commas; that line is never passed to parseLine.
                    version = line
                    line = reader.readLine()?.trim()
                    continue
                }
                // Malformed lines are dropped one at a time, so a single bad line does not reject
                // the whole file.
                val data = parseLine(line)
                if (data != null) {
                    configs.add(data)
                }
                line = reader.readLine()?.trim()
            }
        } catch (e: IOException) {
            LogUtils2.error(
                LOG_TAG,
                "parse fail:" + e.message
            )
        } finally {
            // The reader is closed on every path, so callers hand over ownership and must not
            // reuse it.
            reader.close()
        }

        // 无有效内容, 说明配置错误了
        if (version == null || configs.isEmpty()) {
            // A version line with no valid mapping lines after it counts as a failed parse; for
            // example, a file holding only "5" returns null.
            LogUtils2.error(
                LOG_TAG,
                "parse wrong for no valid content"
            )
            return null
        }
        LogUtils2.info(
            LOG_TAG,
            "parse success, version:$version, configs:${configs.size}"
        )
        // 生成解析结果
        return ConfigResult().apply {
            this.version = version
            // Indexes 0 to 2 are always present because parseLine only returns lists of size 3;
            // the fields are passed in file order.
            this.entries = configs.map { MappingEntry(it[0], it[1], it[2]) }
        }
    }

    /**
     * Same rules as parseIntentMapFile; only the result type and the entry class differ.
     */
    @Throws(IOException::class)
    fun parseActionFile(reader: BufferedReader?): ActionResult? {
        // 如果reader为空
        if (reader == null) {
            return null
        }
        // 解析file ,得到配置
        var version: String? = null
        val configs: MutableList<List<String?>> = ArrayList()
        try {
            var line = reader.readLine()?.trim()
            while (line != null) {
                // 跳过注释和空行
                if (!isValidLine(line)) {
                    line = reader.readLine()?.trim()
                    continue
                }
                // 第一个有效行为版本号
                if (version == null) {
                    version = line
                    line = reader.readLine()?.trim()
                    continue
                }
                val data = parseLine(line)
                if (data != null) {
                    configs.add(data)
                }
                line = reader.readLine()?.trim()
            }
        } catch (e: IOException) {
            LogUtils2.error(
                LOG_TAG,
                "parse fail:" + e.message
            )
        } finally {
            reader.close()
        }

        // 无有效内容, 说明配置错误了
        if (version == null || configs.isEmpty()) {
            LogUtils2.error(
                LOG_TAG,
                "parse wrong for no valid content"
            )
            return null
        }
        LogUtils2.info(
            LOG_TAG,
            "parse success, version:$version, configs:${configs.size}"
        )
        // 生成解析结果
        return ActionResult().apply {
            this.version = version
            this.entries = configs.map { ActionEntry(it[0], it[1], it[2]) }
        }
    }

    /**
     * The card-mapping file (action, serviceId, domain per line), read as parseActionFile reads it.
     */
    @Throws(IOException::class)
    fun parse(reader: BufferedReader?): ActionMapConfig? = parseActionFile(reader)?.let { result ->
        ActionMapConfig(result.version, result.entries?.map { ElleNo(it.action, it.serviceId, it.domain) })
    }

    /**
     * 映射关系配置每行以逗号切分
     */
    private fun parseLine(line: String): List<String?>? {
        // The line is split on every comma and each piece trimmed, so "a, b ,c" gives three
        // fields. "a,b" and "a,b,c,d" fail the size check, while "a,,c" still passes with an empty
        // middle field.
        val data: List<String> =
            line.split(",").map { it.trim() }

        // 校验格式
        if (data.size != 3) {
            LogUtils2.error(
                LOG_TAG,
                "parse line($line) wrong: not enough params"
            )
            return null
        }
        // All three strings are non-null even though the return type allows null.
        return data
    }
}
