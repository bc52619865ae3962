/*
 * Drives SeedlingContainerManager with fake cards and Robolectric's content resolver. Adding cards
 * makes the manager register an observer on the exception URI. A change notified there with ids,
 * pkg and timestamp query parameters reaches the matching cards' showAbnormalUi, and removing
 * every card unregisters the observer. The work happens asynchronously, so each step polls until
 * its effect shows.
 */
package app.seedling2

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import seedling.SeedlingAdapter
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedlingContainerManagerTest {

    /**
     * Builds a dynamic-proxy SeedlingAdapter that reports the given service id and appends each
     * showAbnormalUi timestamp to abnormalAt. hashCode and equals go by identity, so two fake
     * cards never compare equal, and every other method returns null.
     */
    private fun seedling(serviceId: String, abnormalAt: MutableList<Long>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SeedlingAdapter::class.java)) { proxy, method, args ->
            when (method.name) {
                "getServiceId" -> serviceId
                "showAbnormalUi" -> abnormalAt.add(args[0] as Long).let { null }
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> null
            }
        } as SeedlingAdapter

    /**
     * Polls for up to five seconds and drains the main looper between checks so posted work runs.
     * On timeout it returns quietly and leaves the next assertion to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * While cards are shown, the UMS' notice that an app was killed makes the cards of its
     * services show their abnormal state; once no card is shown, the notice is no longer watched.
     */
    @Test
    fun killedAppsCardsShowTheirAbnormalState() {
        val app = RuntimeEnvironment.getApplication()
        StaticSdk.init(app, true)
        val exception = Uri.parse("content://com.oplus.garsatia.ums.decision/exception")
        val killed = mutableListOf<Long>()
        val other = mutableListOf<Long>()
        val killedCard = seedling("1001", killed)
        val otherCard = seedling("1002", other)
        SeedlingContainerManager.addSeedling(killedCard)
        SeedlingContainerManager.addSeedling(otherCard)
        // The observer is registered asynchronously, so the notice is sent only once one exists; a
        // notifyChange with no observer reaches nobody.
        waitFor { shadowOf(app.contentResolver).getContentObservers(exception).isNotEmpty() }

        app.contentResolver.notifyChange(exception.buildUpon()
            .appendQueryParameter("ids", "1001").appendQueryParameter("timestamp", "42").build(), null)
        waitFor { killed.isNotEmpty() }

        // Only 1001 was named, so card 1002 gets nothing; the query's timestamp 42 arrives as a
        // Long.
        assertEquals(listOf(42L), killed)
        assertEquals(emptyList<Long>(), other)
        SeedlingContainerManager.removeSeedling(killedCard)
        SeedlingContainerManager.removeSeedling(otherCard)
        waitFor { shadowOf(app.contentResolver).getContentObservers(exception).isEmpty() }
        assertEquals(0, shadowOf(app.contentResolver).getContentObservers(exception).size)
    }

    /**
     * A killed business app named by its package reaches the cards whose upk it hosts; a service
     * that the notice names twice is told once.
     */
    @Test
    fun killedPackageReachesTheCardsOfItsUpk() {
        val app = RuntimeEnvironment.getApplication()
        StaticSdk.init(app, true)
        // Maps service 1003 to host package com.test.biz, so a notice that names only that package
        // can reach card 1003 through this entry.
        StaticSdk.upkEntityMap["1003"] = UpkEntity().apply { serviceId = "1003"; hostPackageName = "com.test.biz" }
        val exception = Uri.parse("content://com.oplus.garsatia.ums.decision/exception")
        val byPackage = mutableListOf<Long>()
        val twice = mutableListOf<Long>()
        val packageCard = seedling("1003", byPackage)
        val twiceCard = seedling("1004", twice)
        SeedlingContainerManager.addSeedling(packageCard)
        SeedlingContainerManager.addSeedling(twiceCard)
        waitFor { shadowOf(app.contentResolver).getContentObservers(exception).isNotEmpty() }

        // Names the package for card 1003 and lists 1004 twice; each card must get timestamp 7
        // exactly once.
        app.contentResolver.notifyChange(exception.buildUpon()
            .appendQueryParameter("pkg", "com.test.biz").appendQueryParameter("ids", "1004,1004")
            .appendQueryParameter("timestamp", "7").build(), null)
        waitFor { byPackage.isNotEmpty() && twice.isNotEmpty() }

        assertEquals(listOf(7L), byPackage)
        assertEquals(listOf(7L), twice)
        SeedlingContainerManager.removeSeedling(packageCard)
        SeedlingContainerManager.removeSeedling(twiceCard)
        // Clears the shared static map so later tests do not see the injected upk.
        StaticSdk.upkEntityMap.clear()
    }
}
