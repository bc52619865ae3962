/*
 * Builds a file-naming log message lazily, as a function the logger can call; any kind other than
 * 0 also touches NegativeFeedbackConfigUpdater before returning the same text.
 */
package com.garsatia.server.content.discover.upkwhitelist

import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater
import java.io.File

class FileUpdateLogSupplier(private val file: File, private val kind: Int) : () -> String {
    override fun invoke(): String =
        when (kind) {
            0 -> { "checkCloudUpdate in file: $file" }
            else -> {
                // loads the NegativeFeedbackConfigUpdater instance
                NegativeFeedbackConfigUpdater
                "checkCloudUpdate in file: $file"
            }
        }
}
