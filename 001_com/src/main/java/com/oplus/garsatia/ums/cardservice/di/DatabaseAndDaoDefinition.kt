/*
 * Koin definition switched on kind: 0 builds the Room CacheDataDatabase, and any other value
 * returns a new LocalRpkCardSafeDao.
 */
package com.oplus.garsatia.ums.cardservice.di

import android.content.Context
import androidx.room.Room
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDatabase
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataMigrations
import com.oplus.ums.card.configuration.data.LocalRpkCardSafeDao
import com.oplus.ums.card.configuration.di.CardConfigModules
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DatabaseAndDaoDefinition(private val kind: Int) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, holder: ParametersHolder): Any {
    when (kind) {
      // Needs a Context bound in the scope, and the database file is named cache_data. Room runs
      // the registered migrations when an existing file has a schema version other than the
      // current one.
      0 -> return Room.databaseBuilder(scope.get<Context>(),
          CacheDataDatabase::class.java, "cache_data").addMigrations(
          CacheDataMigrations.MIGRATION_1_2, CacheDataMigrations.MIGRATION_2_3, CacheDataMigrations.MIGRATION_3_2).build() as CacheDataDatabase
      else -> {
        val cardConfigModule = CardConfigModules.cardConfigModule
        return LocalRpkCardSafeDao()
      }
    }
  }
}
