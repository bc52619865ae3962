/*
 * Turns each split config line into a ShelfCardConfigInfo and decides whether a file's version is
 * newer than the one in use; version is lateinit and must be set before isNewerVersion runs.
 */
package com.garsatia.server.card.support.shelf.config

import com.oplus.ums.common.logger.LogUtils2
import app.parser.LineFileParser
import java.security.InvalidParameterException

/**
 * Parser of shelf card config lines: serviceId, packageName, operation, score.
 */
internal class ShelfCardConfigParser : LineFileParser<ShelfCardConfigInfo>() {

    override fun parseLine(props: ArrayList<String>): ShelfCardConfigInfo {
        // Any failure, such as three fields or a non-numeric operation, returns an entry with
        // empty ids, operation 3 and score 0.
        return kotlin.runCatching {
            if (props.size != 4) {
                val message = "Wrong format of values: ${props.toTypedArray().contentToString()}"
                LogUtils2.log("ServiceCardConfigParser", "parseLine, $message")
                throw InvalidParameterException(message)
            }
            ShelfCardConfigInfo(props[0], props[1], props[2].toInt(), props[3].toFloat())
        }.onFailure {
            LogUtils2.log("ServiceCardConfigParser", "parseLine fail: ${it.message}")
        }.getOrDefault(ShelfCardConfigInfo())
    }

    override fun isNewerVersion(meta: String): Boolean {
        LogUtils2.log("ServiceCardConfigParser", "check:$meta, use:$version")
        // Compares strings lexicographically, so "2" counts as newer than "10000".
        return meta > version
    }

    internal lateinit var version: String
}
