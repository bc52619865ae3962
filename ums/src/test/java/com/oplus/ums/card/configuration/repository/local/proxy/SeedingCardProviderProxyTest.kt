package com.oplus.ums.card.configuration.repository.local.proxy

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.oplus.ums.card.configuration.EnabledStreamProvider
import com.oplus.ums.card.configuration.data.LocalSeedingCardSafeDao
import com.oplus.ums.card.configuration.data.SeedlingCardConfigDao
import com.oplus.ums.card.configuration.di.CardConfigDiModule
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser
import com.oplus.ums.card.configuration.repository.startCardConfigKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The seeding cards that the UMS declares are published for the apps that are installed, stored, and reloaded on a change. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the process-wide helpers (CommonUtils, LocalSeedingUtil) bind to this test's Koin.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.configuration.repository.local.impl"])
class SeedingCardProviderProxyTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun declaredSeedingCardOfAnInstalledAppIsPublished() {
        startSeeding()
        val observer = SeedingCardProviderProxy().observeCards().test()
        observer.awaitCount(1, { }, 5000)
        val published = observer.values().first().filter { it.serviceId.startsWith("100") }
        // A card of an app that is not installed is left out.
        assertEquals(listOf("1001" to "a.pkg"), published.map { it.serviceId to it.packageName })
        assertEquals(listOf("1001", "1002"), get<SeedlingCardConfigDao>(SeedlingCardConfigDao::class.java).getAll().map { it.serviceId })
        // The UMS declares one more card of a.pkg; its change notice reloads the declared cards.
        UmsProvider.rows.add(arrayOf("1003", "a.pkg", "a.Card3", 2, "added"))
        get<EnabledStreamProvider>(EnabledStreamProvider::class.java).enabledStream.onNext(true)
        observer.awaitCount(2, { }, 5000)
        assertEquals(listOf("1001", "1003"), observer.values()[1].map { it.serviceId }.filter { it.startsWith("100") }.sorted())
    }
}

/** The UMS's statistics provider: the seeding cards it declares. */
class UmsProvider : ContentProvider() {
    companion object {
        val rows = mutableListOf(arrayOf<Any>("1001", "a.pkg", "a.Card", 2, "installed"), arrayOf<Any>("1002", "b.pkg", "b.Card", 2, "absent"))
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? =
        if (uri.path == "/new_channel_cards") {
            MatrixCursor(arrayOf("serviceId", "packageName", "componentName", "size", "name")).apply {
                rows.forEach { addRow(it) }
            }
        } else null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** a.pkg (version 5) installed beside the UMS (the app itself), the UMS's seeding cards, and the card config graph in Koin. */
internal fun startSeeding() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "a.pkg"; longVersionCode = 5 })
    Robolectric.setupContentProvider(UmsProvider::class.java, "com.oplus.garsatia.ums.statictis")
    startCardConfigKoin(CardConfigModules.cardConfigModule, CardConfigDiModule.module) {
        single<SeedlingCardConfigDao> { LocalSeedingCardSafeDao() }
        single<CardConfigParser> { CardConfigParser() }
        single<CloudCardConfigStore> { CloudCardConfigStore() }
    }
}
