/*
 * Checks that the shelf card config updater parses a cloud text file into a ShelfCardConfig and
 * hands it to the registered update callback. It also checks that a later file with a lower
 * version is ignored. The callback is set before the first file arrives, so the parsed config
 * lands in received.
 */
package com.garsatia.server.card.support.shelf.config

import android.app.Application
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShelfCardConfigUpdaterTest {

    @Test
    fun cloudFileIsParsedAndOlderVersionsAreIgnored() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        var received: ShelfCardConfig? = null
        ShelfCardConfigUpdater.setConfigUpdateCallback { received = it }
        val file = File(app.cacheDir, "shelf_card_config")
        // The comment line is skipped and the next line is the version. Each later line is one
        // entry of service id, package, an int and a float, so "broken line" cannot fill an entry.
        file.writeText("# shelf cards\n20000\nsvc1, pkg.one, 1, 0.5\nbroken line\n")
        ShelfCardConfigUpdater.onFileUpdated(file)
        // a malformed line becomes the default entry
        assertEquals(
            ShelfCardConfig("20000", listOf(ShelfCardConfigInfo("svc1", "pkg.one", 1, 0.5f), ShelfCardConfigInfo())),
            received
        )
        // Reset to null so an ignored update stays visible: version 10001 is below 20000, so
        // neither the callback nor getConfig changes.
        received = null
        file.writeText("10001\nsvc2, pkg.two, 2, 1.0\n")
        ShelfCardConfigUpdater.onFileUpdated(file)
        assertNull(received)
        assertEquals("20000", ShelfCardConfigUpdater.getConfig()!!.version)
    }
}
