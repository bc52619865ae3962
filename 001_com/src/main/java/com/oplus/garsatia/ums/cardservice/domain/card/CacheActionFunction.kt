/*
 * Serves as a one-argument callback whose argument type depends on kind: kind 1 takes a Throwable
 * and logs its message as an error under the CacheManagerImpl tag, and any other kind takes a
 * database and runs one CREATE TABLE statement. IF NOT EXISTS lets that step run on a database
 * that already has the table, and the primary key over type, priority, packageName and
 * componentName allows one row per such combination.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import androidx.sqlite.db.SupportSQLiteDatabase
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog

/**
 * Kind 1 logs a failed load of the card cache; kind 2 is the card config database's step from 20
 * to 21, which adds the table of the quick-app cards that the device declares.
 */
class CacheActionFunction(val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The kind decides the argument's type; passing the other type fails at the cast with
        // ClassCastException.
        when (kind) {
            // A Throwable with no message is written as the text null.
            1 -> DebugLog.e("CacheManagerImpl", "loadCacheFromRepository error: ${(p1 as Throwable).message}")
            else -> (p1 as SupportSQLiteDatabase).execSQL(
                "CREATE TABLE IF NOT EXISTS `RpkLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `resizable` INTEGER NOT NULL, `instantMinEngineVer` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `dependentPackage` TEXT NOT NULL, `priority` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `reservedFlag` INTEGER NOT NULL, `path` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `instantVersion` INTEGER NOT NULL, `instantLoadStrategy` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `childModel` INTEGER NOT NULL, `minColorOSVer` INTEGER NOT NULL, `confidential` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT NOT NULL, PRIMARY KEY(`type`, `priority`, `packageName`, `componentName`))"
            )
        }
    }
}
