/*
 * Koin definition that opens the Room database holding operation widget configs, using the scope's
 * Context. Before building, it registers four schema migrations, an OldDataMigrationCallback,
 * main-thread queries and a ten-second auto-close.
 */
package com.oplus.ums.card.configuration.di

import android.content.Context
import androidx.room.Room
import com.oplus.ums.card.configuration.widget.data.OldDataMigrationCallback
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDatabase
import com.oplus.ums.card.configuration.widget.data.migrate
import com.oplus.ums.card.configuration.widget.data.migration2To3
import com.oplus.ums.card.configuration.widget.data.migration3To4
import com.oplus.ums.card.configuration.widget.data.migration4To5
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.concurrent.TimeUnit

class OperationWidgetDatabaseFactory: (Scope, ParametersHolder) -> OperationWidgetConfigDatabase {

    override fun invoke(p1: Scope, p2: ParametersHolder): OperationWidgetConfigDatabase {
        val builder = Room.databaseBuilder(
            p1.get<Context>(), OperationWidgetConfigDatabase::class.java, "operation-widget-v2.db"
        )
        // Together the migrations must give Room a path from the stored schema version to the
        // current one, or opening the database fails.
        builder.addMigrations(migrate)
        builder.addMigrations(migration2To3)
        builder.addMigrations(migration3To4)
        builder.addMigrations(migration4To5)
        val cb = OldDataMigrationCallback()
        builder.addCallback(cb)
        // Without this, Room throws when a query runs on the main thread.
        builder.allowMainThreadQueries()
        // Room closes the underlying database after 10 seconds without use and reopens it on the
        // next access.
        builder.setAutoCloseTimeout(10, TimeUnit.SECONDS)
        return builder.build()
    }
}
