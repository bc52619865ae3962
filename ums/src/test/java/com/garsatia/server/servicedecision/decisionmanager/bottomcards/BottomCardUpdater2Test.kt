/*
 * Checks how BottomCardUpdater2 handles cloud bottom-card config files. Each call writes a JSON
 * config to a temp file and passes it to onFileUpdated. The test then reads the shared
 * cloudIntents and cachedConfig. A version 5 file is accepted first. After that, an older version
 * and a newer one with an empty sub_domain must both leave version 5 and its single intent in
 * place.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import android.app.Application
import context.AppContextHolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BottomCardUpdater2Test {

    /**
     * Each file holds exactly one SUBSTITUTE intent, so only the version and the sub_domain differ
     * between calls.
     */
    private fun file(version: Long, subDomain: String) = File.createTempFile("cloud_substitute_intent_config", ".json").apply {
        writeText(
            """{"version":$version,"cloud_intent_list":[{"intent_id":7,"policy_name":"SUBSTITUTE","action":"act.weather",""" +
                """"domain":"d","sub_domain":"$subDomain","default_score":0.5}]}"""
        )
    }

    @Test
    fun aNewerValidCloudConfigReplacesTheBottomCardsAndOlderOrInvalidOnesAreIgnored() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Version 5 is the first file seen here, so its one intent becomes the cloud list.
        BottomCardUpdater2.onFileUpdated(file(5, "sub.weather"))
        assertEquals(listOf("sub.weather"), BottomCardUpdater2.cloudIntents.map { it.subDomain })

        // Version 4 is below the cached 5, so the test expects this file to change nothing.
        BottomCardUpdater2.onFileUpdated(file(4, "sub.old"))
        // Version 6 is newer, but its only intent has an empty sub_domain. The next asserts show
        // that such a config is ignored entirely and does not even advance the cached version.
        BottomCardUpdater2.onFileUpdated(file(6, ""))
        assertEquals(5L, BottomCardUpdater2.cachedConfig?.version)
        assertEquals(listOf("sub.weather"), BottomCardUpdater2.cloudIntents.map { it.subDomain })
    }
}
