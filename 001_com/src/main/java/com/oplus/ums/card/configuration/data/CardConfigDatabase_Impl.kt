/*
 * Defines the SQLite schema of a Room database that stores card configuration rows in seven
 * tables, and hands out the DAO objects that read and write them. createOpenHelper plugs a
 * RoomOpenHelper delegate into the SQLite open-helper factory taken from the
 * DatabaseConfiguration. On first creation the delegate creates every table and stores the
 * identity hash in room_master_table. After migrations it checks each live table against the
 * expected TableInfo. The seven table names recur in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a table added or renamed in
 * one place must be changed in all of them. Each DAO object is built once, on first use, and
 * shares this database instance.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.migration.AutoMigrationSpec
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * Concrete database class. Each abstract DAO getter of CardConfigDatabase is answered from one of
 * the lazy fields below, and the overrides define how the file is created, opened, validated,
 * migrated and cleared.
 */
class CardConfigDatabase_Impl : CardConfigDatabase() {
  /**
   * Every DAO field uses SYNCHRONIZED lazy initialisation, so concurrent first calls from
   * different threads still build only one instance. That instance receives this database and is
   * returned on every later call.
   */
  private val _cardConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    CardConfigDao2(this)
  }

  private val _cloudCardConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    CardConfigDaoImpl2(this)
  }

  private val _seedlingCardConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    CardConfigDaoImpl(this)
  }

  private val _appCardConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    LocalAppCardDaoImpl(this)
  }

  private val _rpkCardConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    LocalCardConfigDaoImpl(this)
  }

  private val _cardSwitchingMappingDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    CardSwitchingMappingDaoImpl(this)
  }

  /**
   * Holds an anonymous object that implements CardConfigMarker and declares no members of its own.
   * Like the DAO fields, it is built once on first access.
   */
  private val _setCardSwitchingDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    object : CardConfigMarker {}
  }

  /**
   * Builds the SupportSQLiteOpenHelper that Room opens the file through. All schema knowledge
   * (create, drop, validate) lives in the RoomOpenHelper.Delegate defined inline. RoomOpenHelper
   * decides which of those steps to run by comparing the stored version and hash with the values
   * passed here.
   */
  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The delegate is given 33 as the schema version. If the file holds a lower version, Room
    // looks for a migration path to 33, and opening fails unless migrations or a destructive
    // fallback were configured. Any change to the CREATE statements therefore needs a new version,
    // a new identity hash and matching onValidateSchema entries.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(33) {
      // Runs when the file is first created and again after dropAllTables in a destructive
      // migration. IF NOT EXISTS keeps each statement harmless if a table is already present.
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // CardConfig has 53 columns and the composite key (type, name, packageName). Two rows that
        // agree on all three conflict even if every other column differs. Only previewSw480
        // (default '') and protocol (default -1) carry defaults, and cardMaintain is the only
        // nullable column. All three details are repeated in onValidateSchema and must stay in
        // step with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CardConfig` (`groupId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `previewSw480` TEXT NOT NULL DEFAULT '', `size` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `category` INTEGER NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `updatePriority` INTEGER NOT NULL, `maxUpdateFrequency` INTEGER NOT NULL, `operatingIcon` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `reservedFlag` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `childModel` INTEGER NOT NULL, `protocol` INTEGER NOT NULL DEFAULT -1, `serviceId` TEXT NOT NULL, `dragonflyType` INTEGER NOT NULL, `dragonflySecure` INTEGER NOT NULL, `dragonflyService` TEXT NOT NULL, `skeletonPicPath` TEXT NOT NULL, `skeletonDarkPicPath` TEXT NOT NULL, `loadFailPicPath` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `showTitle` INTEGER NOT NULL, `miniAppIcon` TEXT NOT NULL, `isDarkStyle` INTEGER NOT NULL, `showWhenLocked` INTEGER NOT NULL, `instantCardUrl` TEXT NOT NULL, `identification` TEXT NOT NULL, `cardMaintain` TEXT, `darkPreview` TEXT NOT NULL, `materialPreview` TEXT NOT NULL, `materialDarkPreview` TEXT NOT NULL, `distributeType` TEXT NOT NULL, `bizPkgName` TEXT NOT NULL, `extras` TEXT NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`type`, `name`, `packageName`))")
        // CloudCardConfig is keyed by (type, priority) alone. For example, two rows with type 1
        // and priority 5 but different names or packages conflict. appLimit and cardMaintain are
        // nullable; every other column is NOT NULL with no default, so inserts must supply every
        // one of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudCardConfig` (`groupId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `previewSw480` TEXT NOT NULL, `size` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `category` INTEGER NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `updatePriority` INTEGER NOT NULL, `maxUpdateFrequency` INTEGER NOT NULL, `operatingIcon` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `reservedFlag` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `dragonflyType` INTEGER NOT NULL, `dragonflySecure` INTEGER NOT NULL, `dragonflyService` TEXT NOT NULL, `instantCardUrl` TEXT NOT NULL, `instantId` INTEGER NOT NULL, `instantUrl` TEXT NOT NULL, `instantAccountBindUrl` TEXT NOT NULL, `instantProviderId` INTEGER NOT NULL, `instantProviderName` TEXT NOT NULL, `childModel` INTEGER NOT NULL, `instantMinEngineVer` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `serviceId` TEXT NOT NULL, `appVersionLimitOperation` INTEGER NOT NULL, `appVersionLimitList` TEXT NOT NULL, `skeletonPicPath` TEXT NOT NULL, `skeletonDarkPicPath` TEXT NOT NULL, `loadFailPicPath` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `showTitle` INTEGER NOT NULL, `miniAppIcon` TEXT NOT NULL, `isDarkStyle` INTEGER NOT NULL, `showWhenLocked` INTEGER NOT NULL, `identification` TEXT NOT NULL, `appLimit` TEXT, `cardMaintain` TEXT, `darkPreview` TEXT NOT NULL, `materialPreview` TEXT NOT NULL, `materialDarkPreview` TEXT NOT NULL, `distributeType` TEXT NOT NULL, `bizPkgName` TEXT NOT NULL, `extras` TEXT NOT NULL, `cardCfgType` INTEGER NOT NULL, `preShowPkgName` TEXT NOT NULL, `preShowPkgMinVersion` TEXT NOT NULL, PRIMARY KEY(`type`, `priority`))")
        // SeedlingLocalCardConfig is keyed by (serviceId, size). The same serviceId stored at size
        // 2 and at size 4 gives two separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SeedlingLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `serviceId` TEXT NOT NULL, `loadFailImage` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `skeletonDarkImage` TEXT NOT NULL, `skeletonImage` TEXT NOT NULL, `settingUrl` TEXT NOT NULL, `darkPreview` TEXT NOT NULL, PRIMARY KEY(`serviceId`, `size`))")
        // AppLocalCardConfig uses a four-part key (type, priority, packageName, componentName), so
        // one package can hold several rows that differ only in component or priority.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `dependentPackage` TEXT NOT NULL, `priority` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `dragonflyType` INTEGER NOT NULL, `dragonflySecure` INTEGER NOT NULL, `dragonflyService` TEXT NOT NULL, `miniAppIcon` TEXT NOT NULL, `isDarkStyle` INTEGER NOT NULL, `showWhenLocked` INTEGER NOT NULL, `replacedByMiniApp` INTEGER NOT NULL, `minColorOSVer` INTEGER NOT NULL, `confidential` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT NOT NULL, PRIMARY KEY(`type`, `priority`, `packageName`, `componentName`))")
        // RpkLocalCardConfig has the same four-part key as AppLocalCardConfig. Its groupId column
        // is TEXT, while CardConfig and CloudCardConfig store groupId as INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RpkLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `resizable` INTEGER NOT NULL, `instantMinEngineVer` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `dependentPackage` TEXT NOT NULL, `priority` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `reservedFlag` INTEGER NOT NULL, `path` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `instantVersion` INTEGER NOT NULL, `instantLoadStrategy` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `childModel` INTEGER NOT NULL, `minColorOSVer` INTEGER NOT NULL, `confidential` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT NOT NULL, `materialPreview` TEXT NOT NULL, `distributeType` TEXT NOT NULL, PRIMARY KEY(`type`, `priority`, `packageName`, `componentName`))")
        // One row per sourceCardCode. A row inserted without a code gets the default '', so at
        // most one such row can exist. strategyPriorityList may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `card_switching_mapping` (`sourceCardCode` TEXT NOT NULL DEFAULT '', `strategyPriorityList` TEXT, PRIMARY KEY(`sourceCardCode`))")
        // data_version keeps one version string per integer dataType; writing the same dataType
        // again hits the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_version` (`dataType` INTEGER NOT NULL, `version` TEXT NOT NULL, PRIMARY KEY(`dataType`))")
        // room_master_table stores the identity hash that RoomOpenHelper checks on every open. The
        // following INSERT OR REPLACE rewrites its single row, so running createAllTables twice
        // still leaves exactly one row. The hash literal must equal the first hash string passed
        // to RoomOpenHelper below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f20b402f9ea400f78c056db3fc67bb4b')")
      }

      // Called for a destructive migration: every data table is dropped, so all rows are lost.
      // createAllTables then rebuilds the empty tables. room_master_table is not dropped here; its
      // row is overwritten when the tables are created again.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `CardConfig`")
        db.execSQL("DROP TABLE IF EXISTS `CloudCardConfig`")
        db.execSQL("DROP TABLE IF EXISTS `SeedlingLocalCardConfig`")
        db.execSQL("DROP TABLE IF EXISTS `AppLocalCardConfig`")
        db.execSQL("DROP TABLE IF EXISTS `RpkLocalCardConfig`")
        db.execSQL("DROP TABLE IF EXISTS `card_switching_mapping`")
        db.execSQL("DROP TABLE IF EXISTS `data_version`")
        // mCallbacks is null when no RoomDatabase.Callback was registered, and the loop is then
        // skipped. Each registered callback is told about the destructive migration after the
        // tables are gone.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs once, after the tables of a new file exist. It passes the database to each registered
      // callback, for example so a callback can insert initial rows.
      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      // The order matters. mDatabase is set first so the database is usable, then the invalidation
      // tracker is set up on this connection, and only then are callbacks run. Writes made by a
      // callback's onOpen are therefore seen by the tracker.
      override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Nothing runs after migrations; schema checking is done in onValidateSchema, not here.
      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Before migrations run, removes Room's FTS content-sync triggers from the file. None of the
      // tables created in createAllTables is an FTS table.
      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // For each table, builds the expected TableInfo (columns, foreign keys, indices) and
      // compares it with what TableInfo.read finds in the file. The first table that differs ends
      // the check with an invalid result whose message names the table, the entity class and both
      // shapes; later tables are not examined. RoomOpenHelper treats an invalid result as a failed
      // open.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // The capacity 53 matches the CardConfig column count and is only a sizing hint. The map
        // is keyed by column name, so a column added to the CREATE statement needs an entry here
        // with the same name, affinity, nullability, key position and default.
        val _columnsCardConfig: HashMap<String, TableInfo.Column> = HashMap(53)
        // TableInfo.Column arguments: column name, type affinity, whether NOT NULL, position in
        // the primary key (0 means not part of the key, otherwise 1-based), the default value as
        // SQL text or null, and the origin marker.
        _columnsCardConfig["groupId"] = TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["groupTitle"] = TableInfo.Column("groupTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["groupIcon"] = TableInfo.Column("groupIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["groupOrder"] = TableInfo.Column("groupOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // Key positions in CardConfig: type is 1, name 2 and packageName 3, matching PRIMARY
        // KEY(`type`, `name`, `packageName`). Changing the key order in the CREATE statement
        // without changing these numbers fails validation.
        _columnsCardConfig["type"] = TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["name"] = TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["desc"] = TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["preview"] = TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // The expected default '' means the live column must also carry DEFAULT ''. A file whose
        // previewSw480 column lacks that default does not match and fails validation.
        _columnsCardConfig["previewSw480"] = TableInfo.Column("previewSw480", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["size"] = TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["orderInGroup"] = TableInfo.Column("orderInGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["packageName"] = TableInfo.Column("packageName", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["componentName"] = TableInfo.Column("componentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["category"] = TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["resizable"] = TableInfo.Column("resizable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["minUiEngineVer"] = TableInfo.Column("minUiEngineVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["supportActiveUpdate"] = TableInfo.Column("supportActiveUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["minActiveUpdateInterval"] = TableInfo.Column("minActiveUpdateInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["updatePriority"] = TableInfo.Column("updatePriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["maxUpdateFrequency"] = TableInfo.Column("maxUpdateFrequency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["operatingIcon"] = TableInfo.Column("operatingIcon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["settingUrl"] = TableInfo.Column("settingUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["displayArea"] = TableInfo.Column("displayArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["minWidth"] = TableInfo.Column("minWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["minHeight"] = TableInfo.Column("minHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["loadingIcon"] = TableInfo.Column("loadingIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["loadingBgIcon"] = TableInfo.Column("loadingBgIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["reservedFlag"] = TableInfo.Column("reservedFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["defaultSubscribed"] = TableInfo.Column("defaultSubscribed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["childModel"] = TableInfo.Column("childModel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // The expected default -1 must match DEFAULT -1 on protocol in the CREATE statement. Only
        // CardConfig gives protocol a default; the other tables declare it without one.
        _columnsCardConfig["protocol"] = TableInfo.Column("protocol", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["serviceId"] = TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["dragonflyType"] = TableInfo.Column("dragonflyType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["dragonflySecure"] = TableInfo.Column("dragonflySecure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["dragonflyService"] = TableInfo.Column("dragonflyService", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["skeletonPicPath"] = TableInfo.Column("skeletonPicPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["skeletonDarkPicPath"] = TableInfo.Column("skeletonDarkPicPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["loadFailPicPath"] = TableInfo.Column("loadFailPicPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["loadFailDp"] = TableInfo.Column("loadFailDp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["showTitle"] = TableInfo.Column("showTitle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["miniAppIcon"] = TableInfo.Column("miniAppIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["isDarkStyle"] = TableInfo.Column("isDarkStyle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["showWhenLocked"] = TableInfo.Column("showWhenLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["instantCardUrl"] = TableInfo.Column("instantCardUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["identification"] = TableInfo.Column("identification", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // cardMaintain is expected to be nullable (notNull false), matching its plain TEXT
        // declaration; every other CardConfig column is NOT NULL.
        _columnsCardConfig["cardMaintain"] = TableInfo.Column("cardMaintain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["darkPreview"] = TableInfo.Column("darkPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["materialPreview"] = TableInfo.Column("materialPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["materialDarkPreview"] = TableInfo.Column("materialDarkPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["distributeType"] = TableInfo.Column("distributeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["bizPkgName"] = TableInfo.Column("bizPkgName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCardConfig["extras"] = TableInfo.Column("extras", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // In CardConfig, priority has key position 0, so it is an ordinary column here. In
        // CloudCardConfig, AppLocalCardConfig and RpkLocalCardConfig it is part of the key.
        _columnsCardConfig["priority"] = TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // No foreign keys or indices are expected. TableInfo.read returns what it finds, so an
        // index or foreign key added to this table by a migration alone would make the comparison
        // fail.
        val _foreignKeysCardConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesCardConfig: HashSet<TableInfo.Index> = HashSet(0)
        val _infoCardConfig: TableInfo = TableInfo("CardConfig", _columnsCardConfig, _foreignKeysCardConfig, _indicesCardConfig)
        val _existingCardConfig: TableInfo = TableInfo.read(db, "CardConfig")
        // Compares table name, columns, foreign keys and indices. A single differing column
        // attribute, such as nullability or key position, is enough to fail.
        if (!_infoCardConfig.equals(_existingCardConfig)) {
          // The message carries the table name, the entity class in parentheses, and the expected
          // and found descriptions, so the failing table can be identified from the exception text
          // alone.
          return RoomOpenHelper.ValidationResult(false, (("CardConfig(com.oplus.ums.card.configuration.data.po.CardConfigPO).\n"
                  + " Expected:\n") + _infoCardConfig) + "\n"
              + " Found:\n" + _existingCardConfig)
        }
        // Capacity 65 matches the CloudCardConfig column count.
        val _columnsCloudCardConfig: HashMap<String, TableInfo.Column> = HashMap(65)
        _columnsCloudCardConfig["groupId"] = TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["groupTitle"] = TableInfo.Column("groupTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["groupIcon"] = TableInfo.Column("groupIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["groupOrder"] = TableInfo.Column("groupOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // CloudCardConfig's key is type at position 1 and priority at position 2. name and
        // packageName have position 0 here, unlike in CardConfig.
        _columnsCloudCardConfig["type"] = TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["desc"] = TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["preview"] = TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // previewSw480 expects no default in this table, which matches its CREATE statement; the
        // default '' exists only on CardConfig.
        _columnsCloudCardConfig["previewSw480"] = TableInfo.Column("previewSw480", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["size"] = TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["orderInGroup"] = TableInfo.Column("orderInGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["packageName"] = TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["componentName"] = TableInfo.Column("componentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["category"] = TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["resizable"] = TableInfo.Column("resizable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["minUiEngineVer"] = TableInfo.Column("minUiEngineVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["supportActiveUpdate"] = TableInfo.Column("supportActiveUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["minActiveUpdateInterval"] = TableInfo.Column("minActiveUpdateInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["updatePriority"] = TableInfo.Column("updatePriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["maxUpdateFrequency"] = TableInfo.Column("maxUpdateFrequency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["operatingIcon"] = TableInfo.Column("operatingIcon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["settingUrl"] = TableInfo.Column("settingUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["displayArea"] = TableInfo.Column("displayArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["minWidth"] = TableInfo.Column("minWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["minHeight"] = TableInfo.Column("minHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["loadingIcon"] = TableInfo.Column("loadingIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["loadingBgIcon"] = TableInfo.Column("loadingBgIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["reservedFlag"] = TableInfo.Column("reservedFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["defaultSubscribed"] = TableInfo.Column("defaultSubscribed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // protocol has no default here, in contrast to the -1 default on CardConfig.
        _columnsCloudCardConfig["protocol"] = TableInfo.Column("protocol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["dragonflyType"] = TableInfo.Column("dragonflyType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["dragonflySecure"] = TableInfo.Column("dragonflySecure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["dragonflyService"] = TableInfo.Column("dragonflyService", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantCardUrl"] = TableInfo.Column("instantCardUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantId"] = TableInfo.Column("instantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantUrl"] = TableInfo.Column("instantUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantAccountBindUrl"] = TableInfo.Column("instantAccountBindUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantProviderId"] = TableInfo.Column("instantProviderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantProviderName"] = TableInfo.Column("instantProviderName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["childModel"] = TableInfo.Column("childModel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["instantMinEngineVer"] = TableInfo.Column("instantMinEngineVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["priority"] = TableInfo.Column("priority", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["serviceId"] = TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["appVersionLimitOperation"] = TableInfo.Column("appVersionLimitOperation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["appVersionLimitList"] = TableInfo.Column("appVersionLimitList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["skeletonPicPath"] = TableInfo.Column("skeletonPicPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["skeletonDarkPicPath"] = TableInfo.Column("skeletonDarkPicPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["loadFailPicPath"] = TableInfo.Column("loadFailPicPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["loadFailDp"] = TableInfo.Column("loadFailDp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["showTitle"] = TableInfo.Column("showTitle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["miniAppIcon"] = TableInfo.Column("miniAppIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["isDarkStyle"] = TableInfo.Column("isDarkStyle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["showWhenLocked"] = TableInfo.Column("showWhenLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["identification"] = TableInfo.Column("identification", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // appLimit and cardMaintain are the only nullable CloudCardConfig columns.
        _columnsCloudCardConfig["appLimit"] = TableInfo.Column("appLimit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["cardMaintain"] = TableInfo.Column("cardMaintain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["darkPreview"] = TableInfo.Column("darkPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["materialPreview"] = TableInfo.Column("materialPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["materialDarkPreview"] = TableInfo.Column("materialDarkPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["distributeType"] = TableInfo.Column("distributeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["bizPkgName"] = TableInfo.Column("bizPkgName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["extras"] = TableInfo.Column("extras", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["cardCfgType"] = TableInfo.Column("cardCfgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["preShowPkgName"] = TableInfo.Column("preShowPkgName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsCloudCardConfig["preShowPkgMinVersion"] = TableInfo.Column("preShowPkgMinVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysCloudCardConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesCloudCardConfig: HashSet<TableInfo.Index> = HashSet(0)
        val _infoCloudCardConfig: TableInfo = TableInfo("CloudCardConfig", _columnsCloudCardConfig, _foreignKeysCloudCardConfig, _indicesCloudCardConfig)
        val _existingCloudCardConfig: TableInfo = TableInfo.read(db, "CloudCardConfig")
        if (!_infoCloudCardConfig.equals(_existingCloudCardConfig)) {
          return RoomOpenHelper.ValidationResult(false, (("CloudCardConfig(com.oplus.ums.card.configuration.data.po.RawCardConfigPO).\n"
                  + " Expected:\n") + _infoCloudCardConfig) + "\n"
              + " Found:\n" + _existingCloudCardConfig)
        }
        // Capacity 20 matches the SeedlingLocalCardConfig column count.
        val _columnsSeedlingLocalCardConfig: HashMap<String, TableInfo.Column> = HashMap(20)
        _columnsSeedlingLocalCardConfig["groupTitle"] = TableInfo.Column("groupTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["groupIcon"] = TableInfo.Column("groupIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["desc"] = TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["preview"] = TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // size holds key position 2 and serviceId position 1, so the key is (serviceId, size) even
        // though size appears first in the map. The order of map entries plays no part; only the
        // position numbers do.
        _columnsSeedlingLocalCardConfig["size"] = TableInfo.Column("size", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["packageName"] = TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["componentName"] = TableInfo.Column("componentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["displayArea"] = TableInfo.Column("displayArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["loadingIcon"] = TableInfo.Column("loadingIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["loadingBgIcon"] = TableInfo.Column("loadingBgIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["supportActiveUpdate"] = TableInfo.Column("supportActiveUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["minActiveUpdateInterval"] = TableInfo.Column("minActiveUpdateInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["serviceId"] = TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        // In this table the failure and skeleton image columns are called loadFailImage,
        // skeletonImage and skeletonDarkImage. CardConfig and CloudCardConfig name them
        // loadFailPicPath, skeletonPicPath and skeletonDarkPicPath, so copying rows between the
        // tables has to map them by hand.
        _columnsSeedlingLocalCardConfig["loadFailImage"] = TableInfo.Column("loadFailImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["loadFailDp"] = TableInfo.Column("loadFailDp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["skeletonDarkImage"] = TableInfo.Column("skeletonDarkImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["skeletonImage"] = TableInfo.Column("skeletonImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["settingUrl"] = TableInfo.Column("settingUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsSeedlingLocalCardConfig["darkPreview"] = TableInfo.Column("darkPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysSeedlingLocalCardConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesSeedlingLocalCardConfig: HashSet<TableInfo.Index> = HashSet(0)
        val _infoSeedlingLocalCardConfig: TableInfo = TableInfo("SeedlingLocalCardConfig", _columnsSeedlingLocalCardConfig, _foreignKeysSeedlingLocalCardConfig, _indicesSeedlingLocalCardConfig)
        val _existingSeedlingLocalCardConfig: TableInfo = TableInfo.read(db, "SeedlingLocalCardConfig")
        if (!_infoSeedlingLocalCardConfig.equals(_existingSeedlingLocalCardConfig)) {
          return RoomOpenHelper.ValidationResult(false, (("SeedlingLocalCardConfig(com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig).\n"
                  + " Expected:\n") + _infoSeedlingLocalCardConfig) + "\n"
              + " Found:\n" + _existingSeedlingLocalCardConfig)
        }
        // Capacity 32 matches the AppLocalCardConfig column count.
        val _columnsAppLocalCardConfig: HashMap<String, TableInfo.Column> = HashMap(32)
        _columnsAppLocalCardConfig["groupTitle"] = TableInfo.Column("groupTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["groupIcon"] = TableInfo.Column("groupIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // Key positions here are type 1, priority 2, packageName 3 and componentName 4, following
        // the CREATE statement's PRIMARY KEY order.
        _columnsAppLocalCardConfig["type"] = TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["desc"] = TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["preview"] = TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["size"] = TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["packageName"] = TableInfo.Column("packageName", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["componentName"] = TableInfo.Column("componentName", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["resizable"] = TableInfo.Column("resizable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["minUiEngineVer"] = TableInfo.Column("minUiEngineVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["settingUrl"] = TableInfo.Column("settingUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["displayArea"] = TableInfo.Column("displayArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["minWidth"] = TableInfo.Column("minWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["minHeight"] = TableInfo.Column("minHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["loadingIcon"] = TableInfo.Column("loadingIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["loadingBgIcon"] = TableInfo.Column("loadingBgIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["dependentPackage"] = TableInfo.Column("dependentPackage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["priority"] = TableInfo.Column("priority", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["protocol"] = TableInfo.Column("protocol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["dragonflyType"] = TableInfo.Column("dragonflyType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["dragonflySecure"] = TableInfo.Column("dragonflySecure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["dragonflyService"] = TableInfo.Column("dragonflyService", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["miniAppIcon"] = TableInfo.Column("miniAppIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["isDarkStyle"] = TableInfo.Column("isDarkStyle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["showWhenLocked"] = TableInfo.Column("showWhenLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["replacedByMiniApp"] = TableInfo.Column("replacedByMiniApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["minColorOSVer"] = TableInfo.Column("minColorOSVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["confidential"] = TableInfo.Column("confidential", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["updateTime"] = TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["versionCode"] = TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsAppLocalCardConfig["versionName"] = TableInfo.Column("versionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysAppLocalCardConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesAppLocalCardConfig: HashSet<TableInfo.Index> = HashSet(0)
        val _infoAppLocalCardConfig: TableInfo = TableInfo("AppLocalCardConfig", _columnsAppLocalCardConfig, _foreignKeysAppLocalCardConfig, _indicesAppLocalCardConfig)
        val _existingAppLocalCardConfig: TableInfo = TableInfo.read(db, "AppLocalCardConfig")
        if (!_infoAppLocalCardConfig.equals(_existingAppLocalCardConfig)) {
          return RoomOpenHelper.ValidationResult(false, (("AppLocalCardConfig(com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig).\n"
                  + " Expected:\n") + _infoAppLocalCardConfig) + "\n"
              + " Found:\n" + _existingAppLocalCardConfig)
        }
        // Capacity 37 matches the RpkLocalCardConfig column count.
        val _columnsRpkLocalCardConfig: HashMap<String, TableInfo.Column> = HashMap(37)
        _columnsRpkLocalCardConfig["groupTitle"] = TableInfo.Column("groupTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["groupIcon"] = TableInfo.Column("groupIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // The key positions match AppLocalCardConfig: type 1, priority 2, packageName 3,
        // componentName 4.
        _columnsRpkLocalCardConfig["type"] = TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["desc"] = TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["preview"] = TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["size"] = TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["packageName"] = TableInfo.Column("packageName", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["componentName"] = TableInfo.Column("componentName", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["resizable"] = TableInfo.Column("resizable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["instantMinEngineVer"] = TableInfo.Column("instantMinEngineVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["settingUrl"] = TableInfo.Column("settingUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["displayArea"] = TableInfo.Column("displayArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["loadingIcon"] = TableInfo.Column("loadingIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["loadingBgIcon"] = TableInfo.Column("loadingBgIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["dependentPackage"] = TableInfo.Column("dependentPackage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["priority"] = TableInfo.Column("priority", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["protocol"] = TableInfo.Column("protocol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["reservedFlag"] = TableInfo.Column("reservedFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["path"] = TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["serviceId"] = TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["instantVersion"] = TableInfo.Column("instantVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["instantLoadStrategy"] = TableInfo.Column("instantLoadStrategy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        // groupId is checked with TEXT affinity in this table. A migration that created it as
        // INTEGER, as in CardConfig, would fail validation.
        _columnsRpkLocalCardConfig["groupId"] = TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["groupOrder"] = TableInfo.Column("groupOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["orderInGroup"] = TableInfo.Column("orderInGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["supportActiveUpdate"] = TableInfo.Column("supportActiveUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["minActiveUpdateInterval"] = TableInfo.Column("minActiveUpdateInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["defaultSubscribed"] = TableInfo.Column("defaultSubscribed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["childModel"] = TableInfo.Column("childModel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["minColorOSVer"] = TableInfo.Column("minColorOSVer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["confidential"] = TableInfo.Column("confidential", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["updateTime"] = TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["versionCode"] = TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["versionName"] = TableInfo.Column("versionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["materialPreview"] = TableInfo.Column("materialPreview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsRpkLocalCardConfig["distributeType"] = TableInfo.Column("distributeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysRpkLocalCardConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesRpkLocalCardConfig: HashSet<TableInfo.Index> = HashSet(0)
        val _infoRpkLocalCardConfig: TableInfo = TableInfo("RpkLocalCardConfig", _columnsRpkLocalCardConfig, _foreignKeysRpkLocalCardConfig, _indicesRpkLocalCardConfig)
        val _existingRpkLocalCardConfig: TableInfo = TableInfo.read(db, "RpkLocalCardConfig")
        if (!_infoRpkLocalCardConfig.equals(_existingRpkLocalCardConfig)) {
          return RoomOpenHelper.ValidationResult(false, (("RpkLocalCardConfig(com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig).\n"
                  + " Expected:\n") + _infoRpkLocalCardConfig) + "\n"
              + " Found:\n" + _existingRpkLocalCardConfig)
        }
        // card_switching_mapping has two columns; sourceCardCode is the sole key column.
        val _columnsCardSwitchingMapping: HashMap<String, TableInfo.Column> = HashMap(2)
        // Key position 1 with default '', matching DEFAULT '' in the CREATE statement; dropping
        // the default on either side breaks validation.
        _columnsCardSwitchingMapping["sourceCardCode"] = TableInfo.Column("sourceCardCode", "TEXT", true, 1, "''", TableInfo.CREATED_FROM_ENTITY)
        // strategyPriorityList is the only nullable column here.
        _columnsCardSwitchingMapping["strategyPriorityList"] = TableInfo.Column("strategyPriorityList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysCardSwitchingMapping: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesCardSwitchingMapping: HashSet<TableInfo.Index> = HashSet(0)
        val _infoCardSwitchingMapping: TableInfo = TableInfo("card_switching_mapping", _columnsCardSwitchingMapping, _foreignKeysCardSwitchingMapping, _indicesCardSwitchingMapping)
        val _existingCardSwitchingMapping: TableInfo = TableInfo.read(db, "card_switching_mapping")
        if (!_infoCardSwitchingMapping.equals(_existingCardSwitchingMapping)) {
          return RoomOpenHelper.ValidationResult(false, (("card_switching_mapping(com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping).\n"
                  + " Expected:\n") + _infoCardSwitchingMapping) + "\n"
              + " Found:\n" + _existingCardSwitchingMapping)
        }
        // data_version has two columns: dataType is the key and version is a required string.
        val _columnsDataVersion: HashMap<String, TableInfo.Column> = HashMap(2)
        _columnsDataVersion["dataType"] = TableInfo.Column("dataType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsDataVersion["version"] = TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysDataVersion: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesDataVersion: HashSet<TableInfo.Index> = HashSet(0)
        val _infoDataVersion: TableInfo = TableInfo("data_version", _columnsDataVersion, _foreignKeysDataVersion, _indicesDataVersion)
        val _existingDataVersion: TableInfo = TableInfo.read(db, "data_version")
        if (!_infoDataVersion.equals(_existingDataVersion)) {
          return RoomOpenHelper.ValidationResult(false, (("data_version(com.oplus.ums.card.configuration.data.entity.DataVersion).\n"
                  + " Expected:\n") + _infoDataVersion) + "\n"
              + " Found:\n" + _existingDataVersion)
        }
        // Reached only when all seven tables match their expected TableInfo; a valid result
        // carries no message.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "f20b402f9ea400f78c056db3fc67bb4b", "4cf7ee73c406e21441bcb8b5bf93b4af")
    // The SQLite-level configuration takes the context and database name from the Room
    // configuration. It routes create, upgrade and open events to the RoomOpenHelper callback
    // built above.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build()
    // The factory comes from the builder configuration, so the same callback serves whatever
    // SupportSQLiteOpenHelper implementation the caller supplied.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * Builds the tracker that lets observers and reactive queries learn when rows in these tables
   * change.
   */
  override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // Lists the same seven tables created in createAllTables; a table left out of this list cannot
    // be observed. room_master_table is deliberately not tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "CardConfig", "CloudCardConfig",
        "SeedlingLocalCardConfig", "AppLocalCardConfig", "RpkLocalCardConfig", "card_switching_mapping",
        "data_version")
  }

  /**
   * Empties every data table but keeps the schema and room_master_table intact. It must be called
   * off the main thread and blocks until the deletes, checkpoint and vacuum finish.
   */
  override fun clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // All seven DELETE statements run in one transaction, so either every table is emptied or
      // none is.
      super.beginTransaction()
      // The tables have no foreign keys, so the order of these DELETE statements does not matter.
      _db.execSQL("DELETE FROM `CardConfig`")
      _db.execSQL("DELETE FROM `CloudCardConfig`")
      _db.execSQL("DELETE FROM `SeedlingLocalCardConfig`")
      _db.execSQL("DELETE FROM `AppLocalCardConfig`")
      _db.execSQL("DELETE FROM `RpkLocalCardConfig`")
      _db.execSQL("DELETE FROM `card_switching_mapping`")
      _db.execSQL("DELETE FROM `data_version`")
      // Marks the transaction for commit only after all seven deletes succeeded. If any statement
      // throws, this line is skipped and endTransaction rolls everything back.
      super.setTransactionSuccessful()
    } finally {
      // The finally block runs on both success and failure, so the checkpoint and vacuum below
      // also run after a failed, rolled-back clear.
      super.endTransaction()
      // A FULL checkpoint copies the write-ahead log back into the main file before vacuuming. The
      // returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction, so when the caller is still inside an outer
      // transaction the vacuum is skipped and the freed pages stay in the file.
      if (!_db.inTransaction()) {
          _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO type this database exposes to the type-converter classes it needs. Every list is
   * empty, so Room does not need any converter instances from the builder for these seven types.
   */
  override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap[CardConfigDao::class.java] = Collections.emptyList()
    _typeConvertersMap[RawCardConfigDao::class.java] = Collections.emptyList()
    _typeConvertersMap[LocalAppCardDao::class.java] = Collections.emptyList()
    _typeConvertersMap[SeedlingCardConfigDao::class.java] = Collections.emptyList()
    _typeConvertersMap[LocalRpkCardDao::class.java] = Collections.emptyList()
    _typeConvertersMap[CardSwitchingMappingDao::class.java] = Collections.emptyList()
    _typeConvertersMap[CardConfigMarker::class.java] = Collections.emptyList()
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec has to be provided when the database is built.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are declared. Upgrades to version 33 depend entirely on migrations
   * added through the builder configuration or on destructive fallback.
   */
  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built instance; repeated calls return the same object.
   */
  override fun getCardConfigDao(): CardConfigDao = _cardConfigDao

  /**
   * Same pattern as above: the instance is built on the first call and cached for later calls.
   */
  override fun getCloudCardConfigDao(): RawCardConfigDao = _cloudCardConfigDao

  override fun getRpkCardConfigDao(): LocalRpkCardDao = _seedlingCardConfigDao

  /**
   * Returns the cached LocalAppCardDaoImpl typed as LocalAppCardDao.
   */
  override fun getAppCardConfigDao(): LocalAppCardDao = _appCardConfigDao

  override fun getSeedlingCardConfigDao(): SeedlingCardConfigDao = _rpkCardConfigDao

  /**
   * Returns the cached CardSwitchingMappingDaoImpl, built with this database on the first call.
   */
  override fun getCardSwitchingDao(): CardSwitchingMappingDao = _cardSwitchingMappingDao

  override fun getDataVersionDao(): CardConfigMarker = _setCardSwitchingDao
}
