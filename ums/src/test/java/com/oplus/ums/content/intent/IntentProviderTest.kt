/*
 * Tests IntentProvider through its authority on four paths. The first covers the support flags
 * read from the manifest and app meta-data. The second checks that intents from an unknown caller
 * are refused. The third follows a launcher intent that is accepted and later shows up as a
 * service in the decision provider's query. The fourth covers the cloud's multi-instance list.
 * State written by one test stays in databases and objects shared across tests. tearDown therefore
 * removes the key store provider, the system results, this action's mapping row and the svc.timer
 * service row, then stops the program.
 */
package com.oplus.ums.content.intent

import android.net.Uri
import android.os.Bundle
import app.repository.dao.SafeServiceRepository
import app.service.entity.ServiceEntity
import cloud.CloudEntityManager
import com.garsatia.server.decision.updater.SupportedMultiInstanceUpdater
import com.garsatia.server.lifemanager.cloudconfig.ConfigData
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Provider
import java.security.Security

/** The device's key store, which the JVM lacks, played by Bouncy Castle's; a test removes it after. */
fun playAndroidKeyStore() {
    // Adds the provider only when no provider of that name exists, so repeated calls do not
    // register it twice. The anonymous Provider maps the KeyStore.AndroidKeyStore type to Bouncy
    // Castle's keystore SPI class; the "$" is escaped because the class is nested.
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(object : Provider("AndroidKeyStore", "1", "") {
        init { put("KeyStore.AndroidKeyStore", "org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi\$Std") }
    })
}

/**
 * Started as the program starts (UmsApplication from the manifest): a client asks IntentProvider, through its
 * authority, what the UMS supports, as its meta-data declares, and an app that is neither an entrance nor a known
 * service has its intents refused; a launcher's intent becomes a system result that the decision provider answers.
 */
@RunWith(RobolectricTestRunner::class)
class IntentProviderTest {
    private val authority = "com.oplus.garsatia.ums.IntentProvider"
    /**
     * Shared by the launcher test's inserts and by tearDown, which deletes only rows with this
     * action.
     */
    private val action = "garsatia.intent.test.TIMER"

    @After
    fun tearDown() {
        Security.removeProvider("AndroidKeyStore")
        // Clears system results left by the launcher test, which would otherwise remain in the
        // shared database.
        CloudEntityManager.systemResultDao().clearSystemResults()
        CloudEntityManager.database.openHelper.writableDatabase.delete("service_mapping", "action = ?", arrayOf(action))
        // Removes the svc.timer row that the launcher test's repository call leaves in
        // service_info.
        LocalRepositoryDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.writableDatabase
            .delete("service_info", "serviceId = ?", arrayOf("svc.timer"))
        stopProgram()
    }

    @Test
    fun theFluidCloudIsSupportedOnlyWithTheSeedlingCardsAsTheMetaDataDeclares() {
        val app = RuntimeEnvironment.getApplication()
        // the manifest's own meta-data declares multiple instances
        assertTrue(app.contentResolver.call(authority, "isUmsSupportMultiInstance", null, null)!!.getBoolean("isUmsSupportMultiInstance"))
        val meta = Bundle().apply { putBoolean("isNordeViaSupport", true) }
        // The same Bundle instance becomes the app's meta-data, so changing meta later alters what
        // the provider reads without assigning it again.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = meta
        assertFalse(app.contentResolver.call(authority, "isNordeViaSupport", null, null)!!.getBoolean("is_fluid_cloud_support"))

        meta.putBoolean("isSeedlingCardSupport", true)
        assertTrue(app.contentResolver.call(authority, "isNordeViaSupport", null, null)!!.getBoolean("is_fluid_cloud_support"))
    }

    @Test
    fun intentsOfAnUnknownAppAreRefused() {
        val app = RuntimeEnvironment.getApplication()
        val extras = Bundle().apply { putString("intentValue", """[{"action":"garsatia.intent.test.ACTION","timestamp":1}]""") }
        // A result of 0 means the intent batch was refused for this caller.
        assertEquals(0, app.contentResolver.call(authority, "start_intents", null, extras)!!.getInt("result"))
    }

    @Test
    fun aSystemResultOfTheLaunchersIntentIsAnsweredByTheDecisionProvider() {
        val app = RuntimeEnvironment.getApplication()
        playAndroidKeyStore()
        // Stores svc.timer under this test's action; tearDown removes its service_info row.
        SafeServiceRepository().getByPackageNames(arrayListOf(
            ServiceEntity("svc.timer", "timer", "u", 1, null, null, null, 0L, action, "clock", 1, 2, null, null, null)))
        CloudEntityManager.serviceMappingDao.insertAll(listOf(ServiceMapping(action, "clock", 0.5f, 1, 2)))
        // Marks the provider instance's caller as the launcher, so start_intents treats the intent
        // as coming from it.
        shadowOf(Robolectric.buildContentProvider(IntentProvider::class.java).create(authority).get())
            .setCallingPackage("com.android.launcher")
        val extras = Bundle().apply { putString("intentValue", """[{"action":"$action","flag":1,"timestamp":${System.currentTimeMillis()}}]""") }
        // A result of 1 means the batch was accepted; the decision data appears asynchronously and
        // is polled below.
        assertEquals(1, app.contentResolver.call(authority, "start_intents", null, extras)!!.getInt("result"))

        // Filters with the bit test support_entry & 2 = 2, or support_entry = 0. It reads
        // serviceId from each row until the cursor is exhausted, and use closes the cursor
        // afterwards.
        fun answered() = app.contentResolver.query(Uri.parse("content://com.oplus.garsatia.ums.decision/services"), null,
            "support_entry & ? = 2 or support_entry = 0", arrayOf("2"), null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("serviceId")) else null }.toList()
        }
        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s before the final assertion.
        while (answered().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(listOf("svc.timer"), answered())
    }

    /** The cloud's list of the services that may run several instances answers which of them do. */
    @Test
    fun theServicesOnTheCloudsMultiInstanceListSupportSeveralInstances() {
        val app = RuntimeEnvironment.getApplication()
        fun answer() = app.contentResolver.call(authority, "isServiceSupportMultiInstance", null,
            Bundle().apply { putSerializable("key_service_ids", arrayListOf("svcA", "svcB")) })!!.getSerializable("isServiceSupportMultiInstance")
        try {
            // Version 5 lists only svcB, so the expected answer is svcA false and svcB true.
            DataConfigListUpdater.onConfigUpdated(listOf(ConfigData("supported_multi_instance_service", """{"version":5,"supportedService":["svcB"]}""")))
            val end = System.currentTimeMillis() + 5_000
            while (answer() != hashMapOf("svcA" to false, "svcB" to true) && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(hashMapOf("svcA" to false, "svcB" to true), answer())
        } finally {
            // Runs in finally so the version and the id set are reset even on failure, and later
            // tests do not start with this list.
            SupportedMultiInstanceUpdater.version.value.set(0L)
            SupportedMultiInstanceUpdater.getSupportedServiceIds().clear()
        }
    }
}
