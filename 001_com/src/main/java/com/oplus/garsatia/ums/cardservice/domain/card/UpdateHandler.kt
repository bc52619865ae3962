package com.oplus.garsatia.ums.cardservice.domain.card

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The card config database's step from 23 to 24: the app cards that the device declares keep their
 * package's version and update time themselves, keyed by priority too, so their table is built
 * again (the next scan fills it) and the package records go.
 */
class UpdateHandler(val database: SupportSQLiteDatabase, val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS `AppLocalCardConfig`")
        database.execSQL("DROP TABLE IF EXISTS `PackageRecord`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `dependentPackage` TEXT NOT NULL, `priority` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `dragonflyType` INTEGER NOT NULL, `dragonflySecure` INTEGER NOT NULL, `dragonflyService` TEXT NOT NULL, `miniAppIcon` TEXT NOT NULL, `isDarkStyle` INTEGER NOT NULL, `showWhenLocked` INTEGER NOT NULL, `replacedByMiniApp` INTEGER NOT NULL, `minColorOSVer` INTEGER NOT NULL, `confidential` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT NOT NULL, PRIMARY KEY(`type`, `priority`, `packageName`, `componentName`))")
    }
}
