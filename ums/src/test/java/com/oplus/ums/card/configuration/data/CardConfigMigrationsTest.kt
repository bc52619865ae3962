/*
 * Builds a card_configs database at version 20 with the framework SQLite helper: it creates three
 * tables by hand, runs two of CardConfigMigrations' steps, inserts one seedling row, then closes
 * the file. Koin is then started with only CardConfigModule, whose CardConfigDatabase opens the
 * same file and upgrades it to 33. The test checks that version and reads the row back through
 * SeedlingCardConfigDao on another thread. The order matters: the old file must be written and
 * closed before Koin builds the database, and tearDown stops Koin so that another test can start
 * it.
 */
package com.oplus.ums.card.configuration.data

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.di.CardConfigModule
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A card_configs database of version 20 is upgraded to 33 when the card config module opens it, and keeps its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardConfigMigrationsTest {

    /**
     * stopKoin clears the global context, because startKoin throws while a context is still
     * started.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun version20DatabaseIsMigratedAndKeepsItsSeedlingCards() {
        val app = RuntimeEnvironment.getApplication()
        // The helper opens a file under the same name the module opens, so Room later finds this
        // version 20 file rather than creating a new one.
        val old = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name("card_configs")
                .callback(object : SupportSQLiteOpenHelper.Callback(20) {
                    // onCreate runs when the helper finds no version in the file, building the
                    // tables as version 20 had them.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // The column lists must match version 20, because the later steps alter
                        // these tables, and after migrating Room compares the result with the
                        // schema it expects at 33.
                        db.execSQL("CREATE TABLE `CardConfig` (`groupId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `previewSw480` TEXT NOT NULL DEFAULT '', `size` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `category` INTEGER NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `updatePriority` INTEGER NOT NULL, `maxUpdateFrequency` INTEGER NOT NULL, `operatingIcon` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `reservedFlag` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `childModel` INTEGER NOT NULL, `protocol` INTEGER NOT NULL DEFAULT -1, `serviceId` TEXT NOT NULL, `dragonflyType` INTEGER NOT NULL, `dragonflySecure` INTEGER NOT NULL, `dragonflyService` TEXT NOT NULL, `skeletonPicPath` TEXT NOT NULL, `skeletonDarkPicPath` TEXT NOT NULL, `loadFailPicPath` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `showTitle` INTEGER NOT NULL, `miniAppIcon` TEXT NOT NULL, `isDarkStyle` INTEGER NOT NULL, `showWhenLocked` INTEGER NOT NULL, `instantCardUrl` TEXT NOT NULL, `identification` TEXT NOT NULL, PRIMARY KEY(`type`, `name`, `packageName`))")
                        db.execSQL("CREATE TABLE `CloudCardConfig` (`groupId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `previewSw480` TEXT NOT NULL, `size` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `category` INTEGER NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `updatePriority` INTEGER NOT NULL, `maxUpdateFrequency` INTEGER NOT NULL, `operatingIcon` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `reservedFlag` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `dragonflyType` INTEGER NOT NULL, `dragonflySecure` INTEGER NOT NULL, `dragonflyService` TEXT NOT NULL, `instantCardUrl` TEXT NOT NULL, `instantId` INTEGER NOT NULL, `instantUrl` TEXT NOT NULL, `instantAccountBindUrl` TEXT NOT NULL, `instantProviderId` INTEGER NOT NULL, `instantProviderName` TEXT NOT NULL, `childModel` INTEGER NOT NULL, `instantMinEngineVer` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `serviceId` TEXT NOT NULL, `appVersionLimitOperation` INTEGER NOT NULL, `appVersionLimitList` TEXT NOT NULL, `skeletonPicPath` TEXT NOT NULL, `skeletonDarkPicPath` TEXT NOT NULL, `loadFailPicPath` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `showTitle` INTEGER NOT NULL, `miniAppIcon` TEXT NOT NULL, `isDarkStyle` INTEGER NOT NULL, `showWhenLocked` INTEGER NOT NULL, `identification` TEXT NOT NULL, PRIMARY KEY(`type`, `priority`))")
                        // This table has no dark preview column. The row inserted below still
                        // reads darkPreview as an empty string once upgraded, as the last check
                        // requires.
                        db.execSQL("CREATE TABLE `SeedlingLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `serviceId` TEXT NOT NULL, `loadFailImage` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `skeletonDarkImage` TEXT NOT NULL, `skeletonImage` TEXT NOT NULL, `settingUrl` TEXT NOT NULL, PRIMARY KEY(`serviceId`, `size`))")
                        // The app cards' and package records' tables as the steps up to 20 leave them.
                        CardConfigMigrations.MIGRATION_17_18.migrate(db)
                        // These two steps run here, inside onCreate, so the tables they create are
                        // in the file before it reaches version 20.
                        CardConfigMigrations.MIGRATION_19_20.migrate(db)
                        // Values go in column order: name 'steps', size 2, package 'a.pkg',
                        // component 'a.Card', minActiveUpdateInterval -1 and serviceId '1001',
                        // with the rest empty or 0. The key (serviceId, size) is ('1001', 2).
                        db.execSQL("INSERT INTO SeedlingLocalCardConfig VALUES ('', '', 'steps', '', '', 2, 'a.pkg', 'a.Card', 0, '', '', 0, -1, '1001', '', '', '', '', '')")
                    }

                    // The file is created at version 20 and opened at 20 only, so the helper never
                    // upgrades it.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }).build()
        )
        // Opening for writing is what creates the file and runs onCreate. close then releases it,
        // so Room opens a file no other helper holds.
        old.writableDatabase
        old.close()

        // With @Config(application = Application::class), no application start-up starts Koin
        // first, so this context holds only the card config module.
        startKoin {
            androidContext(app)
            modules(CardConfigModule.module)
        }
        // Resolves from the global Koin context; building the database is what opens the file and
        // runs the upgrade from 20.
        val database = get<CardConfigDatabase>(CardConfigDatabase::class.java)
        // A failed upgrade would drop the file and build it anew, without the stored card.
        assertEquals(33, database.openHelper.writableDatabase.version)
        // Room keeps its queries off the main thread.
        val stored = Executors.newSingleThreadExecutor().submit<List<SeedlingLocalCardConfig>> {
            // getAll runs on the executor's thread. get() blocks the test until it finishes and
            // rethrows its failure wrapped in an ExecutionException.
            get<SeedlingCardConfigDao>(SeedlingCardConfigDao::class.java).getAll()
        }.get()
        // Exactly one row, the one inserted at version 20, must come back with its service id and
        // name.
        assertEquals(listOf("1001" to "steps"), stored.map { it.serviceId to it.name })
        // The upgraded row reads darkPreview as an empty string.
        assertEquals("", stored.single().darkPreview)
    }
}
