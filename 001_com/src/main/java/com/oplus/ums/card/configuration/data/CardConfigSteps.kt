package com.oplus.ums.card.configuration.data

import androidx.sqlite.db.SupportSQLiteDatabase

/** Step 24 to 25: the dark previews. */
class Migration24To25Action(val database: SupportSQLiteDatabase) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.apply {
                    // NOT NULL columns need a default, here '', so existing rows stay valid.
                    execSQL("ALTER TABLE CloudCardConfig ADD COLUMN darkPreview TEXT NOT NULL DEFAULT ''")
                    execSQL("ALTER TABLE SeedlingLocalCardConfig ADD COLUMN darkPreview TEXT NOT NULL DEFAULT ''")
                    execSQL("ALTER TABLE CardConfig ADD COLUMN darkPreview TEXT NOT NULL DEFAULT ''")
        }
    }
}

/** Step 25 to 26: the card switching strategies of each source card. */
class Migration25To26Action(val database: SupportSQLiteDatabase) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `card_switching_mapping` (`sourceCardCode` TEXT NOT NULL DEFAULT '', `strategyPriorityList` TEXT, PRIMARY KEY(`sourceCardCode`))")
    }
}

/** Step 26 to 27: the version of each kind of cloud data. */
class Migration26To27Action(val database: SupportSQLiteDatabase, val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `data_version` (`dataType` INTEGER NOT NULL, `version` TEXT NOT NULL, PRIMARY KEY(`dataType`))")
    }
}

/** Step 27 to 28: a shown card keeps the priority of its config. */
class Migration27To28Action(val database: SupportSQLiteDatabase) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
    }
}

/** Step 30 to 31: the extras of a config. */
class Migration30To31Action(val database: SupportSQLiteDatabase, val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN extras TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CardConfig ADD COLUMN extras TEXT NOT NULL DEFAULT ''")
    }
}

/** Step 31 to 32: the config type of a cloud config. */
class Migration31To32Action(val database: SupportSQLiteDatabase, val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN cardCfgType INTEGER NOT NULL DEFAULT 0")
    }
}

/** Step 32 to 33: the package that a cloud config's card is shown for ahead of its own, with its least version. */
class CardConfigComparator(val database: SupportSQLiteDatabase, val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN preShowPkgName TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN preShowPkgMinVersion TEXT NOT NULL DEFAULT ''")
    }
}

/**
 * Step 28 to 29: adds columns to three tables, each TEXT NOT NULL defaulting to an empty string, so
 * existing rows stay valid. RpkLocalCardConfig gets no materialDarkPreview.
 */
class Migration28To29Action(val database: SupportSQLiteDatabase) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        // ALTER TABLE ADD COLUMN fails if the column already exists, so this must run once per
        // database.
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN materialPreview TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN materialDarkPreview TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN distributeType TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CardConfig ADD COLUMN materialPreview TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CardConfig ADD COLUMN materialDarkPreview TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CardConfig ADD COLUMN distributeType TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE RpkLocalCardConfig ADD COLUMN materialPreview TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE RpkLocalCardConfig ADD COLUMN distributeType TEXT NOT NULL DEFAULT ''")
    }
}

/** Step 29 to 30. */
class Migration29To30Action(val database: SupportSQLiteDatabase) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(p1: SupportSQLiteDatabase) {
        // Adds bizPkgName to two tables, NOT NULL with an empty default so existing rows satisfy
        // it; this fails if the column already exists.
        database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN bizPkgName TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE CardConfig ADD COLUMN bizPkgName TEXT NOT NULL DEFAULT ''")
    }
}
