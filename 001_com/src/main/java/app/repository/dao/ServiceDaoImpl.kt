/*
 * Maps rows of the service_entity table to ServiceEntity objects, and joins each service row to
 * its card_info rows as ServiceWithCards, all through Room's blocking query helpers on one
 * RoomDatabase. Single-table reads run one query, map columns by name, and return. Relation reads
 * run inside a transaction and take two passes over the same cursor. The first pass collects
 * service ids into an ArrayMap of empty lists, fetchRelationshipCardInfo fills those lists from
 * card_info in batches of at most 999 ids, and the second pass builds the results around the
 * filled lists. Writes go through an insertion helper and a prepared statement created once per
 * instance.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.service.entity.CardInfo2
import app.service.entity.Group
import app.service.entity.ServiceEntity
import app.service.entity.ServiceWithCards
import androidx.collection.ArrayMap
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getColumnIndex
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Implements ServiceDao by hand-mapping cursor columns to entity constructors. Each instance keeps
 * one database reference and one insert helper and one statement holder, built in init and reused
 * by every call. Every public method is blocking: each calls assertNotSuspendingTransaction before
 * touching the database, so callers must run them off any coroutine-based Room transaction and, as
 * with any blocking database access on Android, off the main thread.
 */
class ServiceDaoImpl(database: LocalRepositoryDatabase) : ServiceDao {
    /**
     * Held as the RoomDatabase supertype. Every query, transaction call and assertion in this
     * class goes through this one reference, so all methods share its connection and transaction
     * state.
     */
    val database: RoomDatabase
    /**
     * Built once in init from the same database. Only getByPackageNames uses it, through
     * insertAndReturnIdsList, so the insert runs inside that method's transaction.
     */
    val insertionAdapter: InsertServiceEntity
    /**
     * Built once in init from the same database. countByServiceId borrows a compiled statement
     * from it with acquire and must hand it back with release, which that method does in its outer
     * finally block.
     */
    val deleteStatement: DeleteServiceEntityByServiceId

    /**
     * Assigns the database first and then builds both helpers from the constructor parameter, so
     * the helpers and this.database refer to the same database object.
     */
    init {
        this.database = database
        this.insertionAdapter = InsertServiceEntity(database)
        this.deleteStatement = DeleteServiceEntityByServiceId(database)
    }

    /**
     * Returns the single service row whose serviceId equals the argument, or null when there is
     * none. It runs one plain query with no relation loading and no transaction, reads only the
     * first row, and throws if that row holds NULL in serviceId, url or action.
     */
    public override fun getEntityByServiceId(serviceId: String): ServiceEntity? {
        // Declared ahead of the query and assigned only on the row path further down. Reading it
        // on the no-row path would not compile, which keeps it out of the null result.
        var `_tmpCardConfigs`: String?
        val _statement: RoomSQLiteQuery =
            RoomSQLiteQuery.acquire("SELECT * FROM service_entity WHERE serviceId = (?)", 1)
        if (serviceId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, serviceId)
        }
        // Room throws here if the calling thread is inside a suspending (coroutine) transaction,
        // since a blocking query there could deadlock on the connection. Every method in this
        // class begins with the same check.
        this.database.assertNotSuspendingTransaction()
        // The false flag tells Room's query helper not to copy the cursor. This method reads at
        // most one row in a single forward step, so no copy is needed.
        val _cursor: Cursor = query(this.database, _statement, false)
        try {
            // Column positions are looked up once by name before any row is read, so SELECT *
            // keeps working if the table's column order changes. getColumnIndexOrThrow throws if
            // the table has lost any of these columns, which fails the call before a partial
            // entity is built.
            val _cursorIndexOfServiceId: Int =
                getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfVersionCode: Int =
                getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfConfigJson: Int =
                getColumnIndexOrThrow(_cursor, "configJson")
            val _cursorIndexOfCardConfigJson: Int =
                getColumnIndexOrThrow(_cursor, "cardConfigJson")
            val _cursorIndexOfPackageName: Int =
                getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfUpdateTime: Int =
                getColumnIndexOrThrow(_cursor, "updateTime")
            val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfPlatformVersion: Int =
                getColumnIndexOrThrow(_cursor, "platformVersion")
            val _cursorIndexOfSupportEntry: Int =
                getColumnIndexOrThrow(_cursor, "supportEntry")
            val _cursorIndexOfSeedlingType: Int =
                getColumnIndexOrThrow(_cursor, "seedlingType")
            val _cursorIndexOfUseTemplate: Int =
                getColumnIndexOrThrow(_cursor, "useTemplate")
            // Unlike the camelCase columns above, this one is looked up under the snake_case name
            // card_configs. Any rename of that column in the table must be matched here and in
            // every other copy of this lookup.
            val _cursorIndexOfCardConfigs: Int =
                getColumnIndexOrThrow(_cursor, "card_configs")
            // moveToFirst returns false on an empty cursor, which is the only way this method
            // yields null. If several rows matched, only the first would be mapped and the rest
            // ignored.
            val _result: ServiceEntity?
            if (_cursor.moveToFirst()) {
                // Every nullable text column follows the same pattern: isNull is checked first and
                // getString runs only on a non-null value, so SQL NULL reaches the entity as
                // Kotlin null.
                val `_tmpServiceId`: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    `_tmpServiceId` = null
                } else {
                    `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                }
                val `_tmpName`: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    `_tmpName` = null
                } else {
                    `_tmpName` = _cursor.getString(_cursorIndexOfName)
                }
                val `_tmpUrl`: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    `_tmpUrl` = null
                } else {
                    `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                }
                // Integer and long columns such as versionCode are read without an isNull check,
                // because the entity takes non-null Int and Long values here. What a stored NULL
                // becomes is left to the cursor implementation.
                val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                val `_tmpConfigJson`: String?
                if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                    `_tmpConfigJson` = null
                } else {
                    `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                }
                val `_tmpCardConfigJson`: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                    `_tmpCardConfigJson` = null
                } else {
                    `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                }
                val `_tmpPackageName`: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    `_tmpPackageName` = null
                } else {
                    `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                }
                // updateTime is read as a 64-bit long, so stored values beyond the Int range keep
                // their full width.
                val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                val `_tmpAction`: String?
                if (_cursor.isNull(_cursorIndexOfAction)) {
                    `_tmpAction` = null
                } else {
                    `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                }
                val `_tmpDomain`: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    `_tmpDomain` = null
                } else {
                    `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                }
                val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val `_tmpSeedlingType`: String?
                if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                    `_tmpSeedlingType` = null
                } else {
                    `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                }
                val `_tmpUseTemplate`: String?
                if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                    `_tmpUseTemplate` = null
                } else {
                    `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                }
                // Writes the var declared at the top of the method instead of a fresh local, which
                // is the only difference from the other column reads in this block.
                if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                    `_tmpCardConfigs` = null
                } else {
                    `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                }
                // The !! on serviceId, url and action turns a NULL in any of those three columns
                // into a NullPointerException. The other nullable values pass through as null. The
                // argument order must match ServiceEntity's constructor exactly, since every
                // argument is positional.
                _result = ServiceEntity(
                    `_tmpServiceId`!!,
                    `_tmpName`,
                    `_tmpUrl`!!,
                    `_tmpVersionCode`,
                    `_tmpConfigJson`,
                    `_tmpCardConfigJson`,
                    `_tmpPackageName`,
                    `_tmpUpdateTime`,
                    `_tmpAction`!!,
                    `_tmpDomain`,
                    `_tmpPlatformVersion`,
                    `_tmpSupportEntry`,
                    `_tmpSeedlingType`,
                    `_tmpUseTemplate`,
                    `_tmpCardConfigs`
                )
            } else {
                // No matching row: the method returns null instead of throwing, and the finally
                // block still closes the cursor.
                _result = null
            }
            return _result
        } finally {
            // Runs on return and on exception alike, so the cursor is closed even when a !! or a
            // missing column throws during mapping.
            _cursor.close()
            // Gives the RoomSQLiteQuery back to Room's shared pool. After this call the object may
            // be reused by another query, so nothing here touches _statement again.
            _statement.release()
        }
    }

    /**
     * Loads the first service row with this serviceId together with all card_info rows that share
     * its serviceId. Both queries run inside one transaction, so the service row and its cards are
     * read from the same database state.
     */
    public override fun getCardInfoByServiceId(serviceId: String): ServiceWithCards? {
        val _statement: RoomSQLiteQuery =
            RoomSQLiteQuery.acquire("SELECT * FROM SERVICE_ENTITY WHERE serviceId =?", 1)
        if (serviceId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, serviceId)
        }
        // Must come before beginTransaction: a blocking transaction opened from inside a coroutine
        // transaction is exactly what this check rejects.
        this.database.assertNotSuspendingTransaction()
        // Opened before the parent query and closed only after the card rows are read, so no write
        // from another connection can land between the two reads.
        this.database.beginTransaction()
        try {
            // The true flag lets Room's query helper copy the cursor into memory when needed. This
            // cursor is walked twice and rewound in between, so it has to stay usable for a second
            // pass.
            val _cursor: Cursor = query(this.database, _statement, true)
            try {
                // The same name-based column lookup as in getEntityByServiceId. It is repeated per
                // method because each method holds its own cursor.
                val _cursorIndexOfServiceId: Int =
                    getColumnIndexOrThrow(_cursor, "serviceId")
                val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
                val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
                val _cursorIndexOfVersionCode: Int =
                    getColumnIndexOrThrow(_cursor, "versionCode")
                val _cursorIndexOfConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "configJson")
                val _cursorIndexOfCardConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "cardConfigJson")
                val _cursorIndexOfPackageName: Int =
                    getColumnIndexOrThrow(_cursor, "packageName")
                val _cursorIndexOfUpdateTime: Int =
                    getColumnIndexOrThrow(_cursor, "updateTime")
                val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
                val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
                val _cursorIndexOfPlatformVersion: Int =
                    getColumnIndexOrThrow(_cursor, "platformVersion")
                val _cursorIndexOfSupportEntry: Int =
                    getColumnIndexOrThrow(_cursor, "supportEntry")
                val _cursorIndexOfSeedlingType: Int =
                    getColumnIndexOrThrow(_cursor, "seedlingType")
                val _cursorIndexOfUseTemplate: Int =
                    getColumnIndexOrThrow(_cursor, "useTemplate")
                val _cursorIndexOfCardConfigs: Int =
                    getColumnIndexOrThrow(_cursor, "card_configs")
                // collect every service id first so all cards are loaded in one pass
                val _collectionCards: ArrayMap<String, ArrayList<CardInfo2>> = ArrayMap()
                // First pass: only serviceId is read, to build the key set for the card lookup. No
                // entity is built in this loop.
                while (_cursor.moveToNext()) {
                    val `_tmpKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpKey` = null
                    } else {
                        `_tmpKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // Rows whose serviceId is NULL add no key. containsKey keeps the first list
                    // created for an id, so a serviceId seen twice maps to one shared list instead
                    // of being replaced by a fresh empty one.
                    if (`_tmpKey` != null) {
                        if (!_collectionCards.containsKey(`_tmpKey`)) {
                            _collectionCards.put(`_tmpKey`, ArrayList<CardInfo2>())
                        }
                    }
                }
                // Position -1 is before the first row. The next moveToFirst or moveToNext
                // therefore starts again at row 0 for the second pass.
                _cursor.moveToPosition(-1)
                // Fills each list in the map in place with that service's CardInfo2 rows. It runs
                // inside this method's transaction and has to finish before the second pass hands
                // the lists to the results.
                this.fetchRelationshipCardInfo(_collectionCards)
                // Even though the first pass may have collected several ids, only the first row is
                // turned into a result here. Cards loaded for any later rows are dropped with the
                // map.
                val _result: ServiceWithCards?
                if (_cursor.moveToFirst()) {
                    // Second pass over the same row: every column is read again, now to build the
                    // full entity.
                    val `_tmpEntityServiceId`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpEntityServiceId` = null
                    } else {
                        `_tmpEntityServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    val `_tmpEntityName`: String?
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        `_tmpEntityName` = null
                    } else {
                        `_tmpEntityName` = _cursor.getString(_cursorIndexOfName)
                    }
                    val `_tmpEntityUrl`: String?
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        `_tmpEntityUrl` = null
                    } else {
                        `_tmpEntityUrl` = _cursor.getString(_cursorIndexOfUrl)
                    }
                    // Non-null numeric columns are read straight, as in the single-entity lookup.
                    val `_tmpEntityVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                    val `_tmpEntityConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                        `_tmpEntityConfigJson` = null
                    } else {
                        `_tmpEntityConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                    }
                    val `_tmpEntityCardConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                        `_tmpEntityCardConfigJson` = null
                    } else {
                        `_tmpEntityCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                    }
                    val `_tmpEntityPackageName`: String?
                    if (_cursor.isNull(_cursorIndexOfPackageName)) {
                        `_tmpEntityPackageName` = null
                    } else {
                        `_tmpEntityPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                    }
                    val `_tmpEntityUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                    val `_tmpEntityAction`: String?
                    if (_cursor.isNull(_cursorIndexOfAction)) {
                        `_tmpEntityAction` = null
                    } else {
                        `_tmpEntityAction` = _cursor.getString(_cursorIndexOfAction)
                    }
                    val `_tmpEntityDomain`: String?
                    if (_cursor.isNull(_cursorIndexOfDomain)) {
                        `_tmpEntityDomain` = null
                    } else {
                        `_tmpEntityDomain` = _cursor.getString(_cursorIndexOfDomain)
                    }
                    val `_tmpEntityPlatformVersion`: Int =
                        _cursor.getInt(_cursorIndexOfPlatformVersion)
                    val `_tmpEntitySupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                    val `_tmpEntitySeedlingType`: String?
                    if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                        `_tmpEntitySeedlingType` = null
                    } else {
                        `_tmpEntitySeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                    }
                    val `_tmpEntityUseTemplate`: String?
                    if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                        `_tmpEntityUseTemplate` = null
                    } else {
                        `_tmpEntityUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                    }
                    val `_tmpEntityCardConfigs`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                        `_tmpEntityCardConfigs` = null
                    } else {
                        `_tmpEntityCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                    }
                    // Built exactly as in getEntityByServiceId: a NULL serviceId, url or action
                    // throws here, before the card list is looked up.
                    val _tmpEntity: ServiceEntity = ServiceEntity(
                        `_tmpEntityServiceId`!!,
                        `_tmpEntityName`,
                        `_tmpEntityUrl`!!,
                        `_tmpEntityVersionCode`,
                        `_tmpEntityConfigJson`,
                        `_tmpEntityCardConfigJson`,
                        `_tmpEntityPackageName`,
                        `_tmpEntityUpdateTime`,
                        `_tmpEntityAction`!!,
                        `_tmpEntityDomain`,
                        `_tmpEntityPlatformVersion`,
                        `_tmpEntitySupportEntry`,
                        `_tmpEntitySeedlingType`,
                        `_tmpEntityUseTemplate`,
                        `_tmpEntityCardConfigs`
                    )
                    // serviceId is read again to use as the map key. On this path it is non-null,
                    // because the !! above would already have thrown otherwise.
                    val `_tmpCardsKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpCardsKey` = null
                    } else {
                        `_tmpCardsKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // The first pass put a list under every non-null serviceId in the cursor, so
                    // get finds one here, and the !! two lines below does not fail. A service with
                    // no card rows gets its empty list, not null.
                    val `_tmpCards`: ArrayList<CardInfo2>? = if (`_tmpCardsKey` != null) _collectionCards.get(
                        `_tmpCardsKey`
                    ) else ArrayList<CardInfo2>()
                    // The list object from the map goes into the result as it is. The CardInfo2
                    // entries added by fetchRelationshipCardInfo are therefore what the caller
                    // sees.
                    _result = ServiceWithCards(_tmpEntity, `_tmpCards`!!)
                } else {
                    // No service row: the result is null, and the transaction is still marked
                    // successful and committed below.
                    _result = null
                }
                // Marks the transaction for commit only after every row has been mapped. An
                // exception thrown earlier skips this line, so endTransaction rolls back instead.
                this.database.setTransactionSuccessful()
                return _result
            } finally {
                // Closes the cursor and returns the query object to the pool before the
                // transaction ends, so the statement is released while the connection is still
                // held.
                _cursor.close()
                _statement.release()
            }
        } finally {
            // Runs on every path. It commits when setTransactionSuccessful was called and rolls
            // back otherwise. It must pair with the beginTransaction above, or the connection is
            // left inside an open transaction.
            this.database.endTransaction()
        }
    }

    /**
     * Runs the statement held by deleteStatement with serviceId bound to its first argument,
     * inside its own transaction, and returns the row count that executeUpdateDelete reports. No
     * cursor is involved.
     */
    public override fun countByServiceId(serviceId: String): Int {
        // The same coroutine-transaction check as the query methods, made before the statement is
        // borrowed.
        this.database.assertNotSuspendingTransaction()
        // Borrows a compiled statement from the holder. Until release is called below, the holder
        // owns this borrow, so the statement must not be kept past this method.
        val _stmt: SupportSQLiteStatement = this.deleteStatement.acquire()
        // The statement takes exactly one argument, at index 1. Bind indexes in SQLite start at 1,
        // not 0.
        var _argIndex: Int = 1
        if (serviceId == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, serviceId)
        }
        try {
            // The transaction opens inside the outer try, so the statement is released even if
            // beginTransaction itself throws.
            this.database.beginTransaction()
            try {
                // executeUpdateDelete returns how many rows the statement changed. Zero means no
                // row matched the bound serviceId and is returned as a normal result, not as an
                // error.
                val _tmp: Int = _stmt.executeUpdateDelete()
                // Commits only after the statement ran without an exception. A failing statement
                // leaves the transaction unmarked, so it is rolled back.
                this.database.setTransactionSuccessful()
                return _tmp
            } finally {
                // Closes the transaction before the statement goes back to its holder in the outer
                // finally block.
                this.database.endTransaction()
            }
        } finally {
            // Returns the borrowed statement to deleteStatement on every path, including when
            // execution or the transaction throws.
            this.deleteStatement.release(_stmt)
        }
    }

    /**
     * Returns all service rows whose serviceId is in the given list, with no card loading and no
     * transaction. For ids a, b and c the SQL becomes SELECT * from SERVICE_ENTITY where
     * serviceId in (?,?,?) with a, b and c bound to arguments 1 to 3. The doubled space in the
     * text is harmless to SQLite.
     */
    public override fun getByServiceIds(serviceIds: ArrayList<String>): List<ServiceEntity> {
        val _stringBuilder: StringBuilder =
            StringBuilder("SELECT * from SERVICE_ENTITY where  serviceId in (")
        val _inputSize: Int = serviceIds.size
        // Room appends one ? per element, separated by commas, for example ?,?,? for three ids.
        // For an empty list nothing is appended, so the query reads IN (), which SQLite accepts
        // and which matches no row, giving an empty result.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // One bind argument per input element. The 0 + form leaves room for fixed arguments, of
        // which this query has none.
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        // Binds each id in list order starting at index 1, so argument n carries element n-1. A
        // repeated id is bound twice but still matches each row only once, because IN tests
        // membership.
        for (_item: String in serviceIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Checked after the arguments are bound but before the query runs.
        this.database.assertNotSuspendingTransaction()
        // A single forward pass with no relation, so no copy and no transaction.
        val _cursor: Cursor = query(this.database, _statement, false)
        try {
            val _cursorIndexOfServiceId: Int =
                getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfVersionCode: Int =
                getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfConfigJson: Int =
                getColumnIndexOrThrow(_cursor, "configJson")
            val _cursorIndexOfCardConfigJson: Int =
                getColumnIndexOrThrow(_cursor, "cardConfigJson")
            val _cursorIndexOfPackageName: Int =
                getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfUpdateTime: Int =
                getColumnIndexOrThrow(_cursor, "updateTime")
            val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfPlatformVersion: Int =
                getColumnIndexOrThrow(_cursor, "platformVersion")
            val _cursorIndexOfSupportEntry: Int =
                getColumnIndexOrThrow(_cursor, "supportEntry")
            val _cursorIndexOfSeedlingType: Int =
                getColumnIndexOrThrow(_cursor, "seedlingType")
            val _cursorIndexOfUseTemplate: Int =
                getColumnIndexOrThrow(_cursor, "useTemplate")
            val _cursorIndexOfCardConfigs: Int =
                getColumnIndexOrThrow(_cursor, "card_configs")
            // Presized from the cursor's row count, so the list does not grow while the rows are
            // added.
            val _result: java.util.ArrayList<ServiceEntity> =
                java.util.ArrayList<ServiceEntity>(_cursor.getCount())
            // Each matching row becomes one ServiceEntity, with the same column rules as the
            // single-entity lookup.
            while (_cursor.moveToNext()) {
                val _item_1: ServiceEntity
                val `_tmpServiceId`: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    `_tmpServiceId` = null
                } else {
                    `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                }
                val `_tmpName`: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    `_tmpName` = null
                } else {
                    `_tmpName` = _cursor.getString(_cursorIndexOfName)
                }
                val `_tmpUrl`: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    `_tmpUrl` = null
                } else {
                    `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                }
                val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                val `_tmpConfigJson`: String?
                if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                    `_tmpConfigJson` = null
                } else {
                    `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                }
                val `_tmpCardConfigJson`: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                    `_tmpCardConfigJson` = null
                } else {
                    `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                }
                val `_tmpPackageName`: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    `_tmpPackageName` = null
                } else {
                    `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                }
                val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                val `_tmpAction`: String?
                if (_cursor.isNull(_cursorIndexOfAction)) {
                    `_tmpAction` = null
                } else {
                    `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                }
                val `_tmpDomain`: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    `_tmpDomain` = null
                } else {
                    `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                }
                val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val `_tmpSeedlingType`: String?
                if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                    `_tmpSeedlingType` = null
                } else {
                    `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                }
                val `_tmpUseTemplate`: String?
                if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                    `_tmpUseTemplate` = null
                } else {
                    `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                }
                val `_tmpCardConfigs`: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                    `_tmpCardConfigs` = null
                } else {
                    `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                }
                // A NULL in serviceId, url or action throws and aborts the whole list. No partial
                // list is returned.
                _item_1 = ServiceEntity(
                    `_tmpServiceId`!!,
                    `_tmpName`,
                    `_tmpUrl`!!,
                    `_tmpVersionCode`,
                    `_tmpConfigJson`,
                    `_tmpCardConfigJson`,
                    `_tmpPackageName`,
                    `_tmpUpdateTime`,
                    `_tmpAction`!!,
                    `_tmpDomain`,
                    `_tmpPlatformVersion`,
                    `_tmpSupportEntry`,
                    `_tmpSeedlingType`,
                    `_tmpUseTemplate`,
                    `_tmpCardConfigs`
                )
                // Rows are added in cursor order. The SQL has no ORDER BY, so that order is
                // whatever SQLite yields and need not follow the order of serviceIds.
                _result.add(_item_1)
            }
            // The finally block below still closes the cursor and releases the query after this
            // return.
            return _result
        } finally {
            // Closes the cursor on success and on failure alike.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Despite its name, this returns the packageName column of every service_entity row, one entry
     * per row, in cursor order.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun getAllServiceIds(): List<String> {
        // A single-column SELECT, so the value sits at column index 0 and no name lookup is
        // needed.
        val _sql: String = "SELECT packageName FROM service_entity"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.database, _statement, false)
        try {
            // Built as a list of nullable strings, because NULL packageName rows are added as
            // null.
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
            // One entry per row. Duplicate package names are kept, since there is no DISTINCT.
            while (_cursor.moveToNext()) {
                var _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            // The unchecked cast changes only the static type. No element is checked or removed at
            // runtime, so null entries from NULL rows stay in the returned list.
            return _result as List<String>
        } finally {
            // The cursor is closed and the pooled query released on every path.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts every given entity through insertionAdapter in one transaction and returns the
     * List<Long> that insertAndReturnIdsList yields. If any insert throws, the transaction is not
     * marked successful, and none of the inserts are kept.
     */
    public override fun getByPackageNames(entities: ArrayList<ServiceEntity>): List<Long> {
        // The same blocking-call check as everywhere else, made before the transaction opens.
        this.database.assertNotSuspendingTransaction()
        // One transaction around the whole batch makes the inserts atomic and avoids a separate
        // commit per row.
        this.database.beginTransaction()
        try {
            // Hands the whole list to the insertion helper in a single call. The helper receives
            // the caller's list as it is.
            val __result: List<Long> = this.insertionAdapter.insertAndReturnIdsList(
                entities
            )
            // Reached only when every insert returned normally.
            this.database.setTransactionSuccessful()
            return __result
        } finally {
            // Commits if marked, otherwise rolls back every insert made in this call.
            this.database.endTransaction()
        }
    }

    /**
     * Batch version of getCardInfoByServiceId: it returns one ServiceWithCards for every service
     * row whose serviceId is in the list, each with its card_info rows. The service query and all
     * card queries share one transaction.
     */
    public override fun getCardInfosByServiceIds(serviceIds: List<String>): List<ServiceWithCards> {
        val _stringBuilder: StringBuilder =
            StringBuilder("SELECT * FROM service_entity WHERE serviceId in (")
        val _inputSize: Int = serviceIds.size
        // As in getByServiceIds, for example ?,?,? for three ids. An empty list yields IN () and,
        // with no keys collected, an empty result without any card query.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        // Arguments are bound in list order from index 1, one per id.
        for (_item: String in serviceIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Checked before the transaction is opened.
        this.database.assertNotSuspendingTransaction()
        // Keeps the service query and the card queries on one consistent snapshot.
        this.database.beginTransaction()
        try {
            // The cursor may be copied, because it is rewound and read a second time below.
            val _cursor: Cursor = query(this.database, _statement, true)
            try {
                val _cursorIndexOfServiceId: Int =
                    getColumnIndexOrThrow(_cursor, "serviceId")
                val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
                val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
                val _cursorIndexOfVersionCode: Int =
                    getColumnIndexOrThrow(_cursor, "versionCode")
                val _cursorIndexOfConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "configJson")
                val _cursorIndexOfCardConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "cardConfigJson")
                val _cursorIndexOfPackageName: Int =
                    getColumnIndexOrThrow(_cursor, "packageName")
                val _cursorIndexOfUpdateTime: Int =
                    getColumnIndexOrThrow(_cursor, "updateTime")
                val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
                val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
                val _cursorIndexOfPlatformVersion: Int =
                    getColumnIndexOrThrow(_cursor, "platformVersion")
                val _cursorIndexOfSupportEntry: Int =
                    getColumnIndexOrThrow(_cursor, "supportEntry")
                val _cursorIndexOfSeedlingType: Int =
                    getColumnIndexOrThrow(_cursor, "seedlingType")
                val _cursorIndexOfUseTemplate: Int =
                    getColumnIndexOrThrow(_cursor, "useTemplate")
                val _cursorIndexOfCardConfigs: Int =
                    getColumnIndexOrThrow(_cursor, "card_configs")
                // One list per distinct serviceId. ArrayMap is used here because its keyAt and
                // valueAt index access is what fetchRelationshipCardInfo needs for batching.
                val _collectionCards: ArrayMap<String, ArrayList<CardInfo2>> = ArrayMap()
                // Key-collection pass: each row contributes its serviceId if that is non-null and
                // not already present.
                while (_cursor.moveToNext()) {
                    val `_tmpKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpKey` = null
                    } else {
                        `_tmpKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // The same null and duplicate rule as in the single lookup, so two rows with
                    // one serviceId would share a single card list.
                    if (`_tmpKey` != null) {
                        if (!_collectionCards.containsKey(`_tmpKey`)) {
                            _collectionCards.put(`_tmpKey`, ArrayList<CardInfo2>())
                        }
                    }
                }
                // Rewinds so the building pass below starts from row 0.
                _cursor.moveToPosition(-1)
                // Loads cards for every collected id, split into queries of at most 999 ids when
                // there are more.
                this.fetchRelationshipCardInfo(_collectionCards)
                // Presized to the cursor's row count, one result per service row.
                val _result: java.util.ArrayList<ServiceWithCards> =
                    java.util.ArrayList<ServiceWithCards>(_cursor.getCount())
                // Building pass: one ServiceWithCards per cursor row, in cursor order.
                while (_cursor.moveToNext()) {
                    val _item_1: ServiceWithCards
                    val `_tmpServiceId`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpServiceId` = null
                    } else {
                        `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    val `_tmpName`: String?
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        `_tmpName` = null
                    } else {
                        `_tmpName` = _cursor.getString(_cursorIndexOfName)
                    }
                    val `_tmpUrl`: String?
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        `_tmpUrl` = null
                    } else {
                        `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                    }
                    val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                    val `_tmpConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                        `_tmpConfigJson` = null
                    } else {
                        `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                    }
                    val `_tmpCardConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                        `_tmpCardConfigJson` = null
                    } else {
                        `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                    }
                    val `_tmpPackageName`: String?
                    if (_cursor.isNull(_cursorIndexOfPackageName)) {
                        `_tmpPackageName` = null
                    } else {
                        `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                    }
                    val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                    val `_tmpAction`: String?
                    if (_cursor.isNull(_cursorIndexOfAction)) {
                        `_tmpAction` = null
                    } else {
                        `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                    }
                    val `_tmpDomain`: String?
                    if (_cursor.isNull(_cursorIndexOfDomain)) {
                        `_tmpDomain` = null
                    } else {
                        `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                    }
                    val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                    val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                    val `_tmpSeedlingType`: String?
                    if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                        `_tmpSeedlingType` = null
                    } else {
                        `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                    }
                    val `_tmpUseTemplate`: String?
                    if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                        `_tmpUseTemplate` = null
                    } else {
                        `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                    }
                    val `_tmpCardConfigs`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                        `_tmpCardConfigs` = null
                    } else {
                        `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                    }
                    // A NULL serviceId, url or action throws here and aborts the whole list, and
                    // the transaction is rolled back.
                    val _tmpEntity: ServiceEntity = ServiceEntity(
                        `_tmpServiceId`!!,
                        `_tmpName`,
                        `_tmpUrl`!!,
                        `_tmpVersionCode`,
                        `_tmpConfigJson`,
                        `_tmpCardConfigJson`,
                        `_tmpPackageName`,
                        `_tmpUpdateTime`,
                        `_tmpAction`!!,
                        `_tmpDomain`,
                        `_tmpPlatformVersion`,
                        `_tmpSupportEntry`,
                        `_tmpSeedlingType`,
                        `_tmpUseTemplate`,
                        `_tmpCardConfigs`
                    )
                    // serviceId read again as the lookup key. It is non-null here, since the
                    // entity above already required it.
                    val `_tmpCardsKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpCardsKey` = null
                    } else {
                        `_tmpCardsKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // Every non-null serviceId was put in the map during the first pass, so get
                    // returns that service's list, empty if card_info had no rows for it.
                    val `_tmpCards`: ArrayList<CardInfo2>? = if (`_tmpCardsKey` != null) _collectionCards.get(
                        `_tmpCardsKey`
                    ) else ArrayList<CardInfo2>()
                    // The shared list object goes into the result, which also means two results
                    // with the same serviceId would hold the same list.
                    _item_1 = ServiceWithCards(_tmpEntity, `_tmpCards`!!)
                    _result.add(_item_1)
                }
                // Marks the transaction for commit after every row is mapped.
                this.database.setTransactionSuccessful()
                return _result
            } finally {
                // Releases the cursor and the pooled query before the transaction ends.
                _cursor.close()
                _statement.release()
            }
        } finally {
            // Commits when marked, otherwise rolls back. Either way the read transaction is
            // closed.
            this.database.endTransaction()
        }
    }

    /**
     * Despite the parameter name, this matches the given strings against the action column, not
     * packageName, and returns each matching service row with its card_info rows, loaded the same
     * two-pass way as getCardInfosByServiceIds.
     */
    public override fun getCardInfosByPackageNames(packageNames: List<String>): List<ServiceWithCards> {
        // The SQL text keeps leading newlines and indentation. SQLite ignores that whitespace. The
        // backticks make SQLite read action as a column name.
        val _stringBuilder: StringBuilder = StringBuilder(
            "\n" + "        SELECT * FROM service_entity \n" + "        WHERE `action` IN ("
        )
        val _inputSize: Int = packageNames.size
        // One placeholder per element, for example two values give IN (?,?). An empty list gives
        // IN () and so an empty result.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        // The trailing newline and spaces after the closing parenthesis change nothing in how
        // SQLite parses the query.
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        // The argument count equals the number of input strings.
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        // Each string is bound to its placeholder in list order, starting at index 1.
        for (_item: String in packageNames) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        this.database.assertNotSuspendingTransaction()
        // Opened before the query so that the service rows and their cards come from one snapshot.
        this.database.beginTransaction()
        try {
            // A copyable cursor, because it is read twice.
            val _cursor: Cursor = query(this.database, _statement, true)
            try {
                val _cursorIndexOfServiceId: Int =
                    getColumnIndexOrThrow(_cursor, "serviceId")
                val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
                val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
                val _cursorIndexOfVersionCode: Int =
                    getColumnIndexOrThrow(_cursor, "versionCode")
                val _cursorIndexOfConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "configJson")
                val _cursorIndexOfCardConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "cardConfigJson")
                val _cursorIndexOfPackageName: Int =
                    getColumnIndexOrThrow(_cursor, "packageName")
                val _cursorIndexOfUpdateTime: Int =
                    getColumnIndexOrThrow(_cursor, "updateTime")
                val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
                val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
                val _cursorIndexOfPlatformVersion: Int =
                    getColumnIndexOrThrow(_cursor, "platformVersion")
                val _cursorIndexOfSupportEntry: Int =
                    getColumnIndexOrThrow(_cursor, "supportEntry")
                val _cursorIndexOfSeedlingType: Int =
                    getColumnIndexOrThrow(_cursor, "seedlingType")
                val _cursorIndexOfUseTemplate: Int =
                    getColumnIndexOrThrow(_cursor, "useTemplate")
                val _cursorIndexOfCardConfigs: Int =
                    getColumnIndexOrThrow(_cursor, "card_configs")
                // The map is keyed by serviceId, not by action, because cards are joined on
                // serviceId. Several services sharing one action value each get their own list.
                val _collectionCards: ArrayMap<String, ArrayList<CardInfo2>> = ArrayMap()
                // First pass: gathers the distinct non-null serviceIds of the matching rows.
                while (_cursor.moveToNext()) {
                    val `_tmpKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpKey` = null
                    } else {
                        `_tmpKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    if (`_tmpKey` != null) {
                        if (!_collectionCards.containsKey(`_tmpKey`)) {
                            _collectionCards.put(`_tmpKey`, ArrayList<CardInfo2>())
                        }
                    }
                }
                // Rewinds to before row 0 for the building pass.
                _cursor.moveToPosition(-1)
                // Fills the per-service card lists in batches of at most 999 ids.
                this.fetchRelationshipCardInfo(_collectionCards)
                // One slot per matching service row.
                val _result: java.util.ArrayList<ServiceWithCards> =
                    java.util.ArrayList<ServiceWithCards>(_cursor.getCount())
                // Second pass builds the entity and attaches its card list for each row.
                while (_cursor.moveToNext()) {
                    val _item_1: ServiceWithCards
                    val `_tmpServiceId`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpServiceId` = null
                    } else {
                        `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    val `_tmpName`: String?
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        `_tmpName` = null
                    } else {
                        `_tmpName` = _cursor.getString(_cursorIndexOfName)
                    }
                    val `_tmpUrl`: String?
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        `_tmpUrl` = null
                    } else {
                        `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                    }
                    val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                    val `_tmpConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                        `_tmpConfigJson` = null
                    } else {
                        `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                    }
                    val `_tmpCardConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                        `_tmpCardConfigJson` = null
                    } else {
                        `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                    }
                    val `_tmpPackageName`: String?
                    if (_cursor.isNull(_cursorIndexOfPackageName)) {
                        `_tmpPackageName` = null
                    } else {
                        `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                    }
                    val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                    val `_tmpAction`: String?
                    if (_cursor.isNull(_cursorIndexOfAction)) {
                        `_tmpAction` = null
                    } else {
                        `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                    }
                    val `_tmpDomain`: String?
                    if (_cursor.isNull(_cursorIndexOfDomain)) {
                        `_tmpDomain` = null
                    } else {
                        `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                    }
                    val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                    val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                    val `_tmpSeedlingType`: String?
                    if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                        `_tmpSeedlingType` = null
                    } else {
                        `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                    }
                    val `_tmpUseTemplate`: String?
                    if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                        `_tmpUseTemplate` = null
                    } else {
                        `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                    }
                    val `_tmpCardConfigs`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                        `_tmpCardConfigs` = null
                    } else {
                        `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                    }
                    // NULL in serviceId, url or action throws and rolls the transaction back.
                    val _tmpEntity: ServiceEntity = ServiceEntity(
                        `_tmpServiceId`!!,
                        `_tmpName`,
                        `_tmpUrl`!!,
                        `_tmpVersionCode`,
                        `_tmpConfigJson`,
                        `_tmpCardConfigJson`,
                        `_tmpPackageName`,
                        `_tmpUpdateTime`,
                        `_tmpAction`!!,
                        `_tmpDomain`,
                        `_tmpPlatformVersion`,
                        `_tmpSupportEntry`,
                        `_tmpSeedlingType`,
                        `_tmpUseTemplate`,
                        `_tmpCardConfigs`
                    )
                    // Re-read to find this row's card list in the map.
                    val `_tmpCardsKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpCardsKey` = null
                    } else {
                        `_tmpCardsKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // A non-null key was always registered in the first pass, so the list exists.
                    // It is empty when the service has no cards.
                    val `_tmpCards`: ArrayList<CardInfo2>? = if (`_tmpCardsKey` != null) _collectionCards.get(
                        `_tmpCardsKey`
                    ) else ArrayList<CardInfo2>()
                    _item_1 = ServiceWithCards(_tmpEntity, `_tmpCards`!!)
                    _result.add(_item_1)
                }
                // Reached only after all rows are mapped, so a failure during mapping rolls back.
                this.database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            // Ends the transaction on every path.
            this.database.endTransaction()
        }
    }

    /**
     * Returns every service row with its cards. The key set covers the whole table, so this is the
     * method most likely to pass more than 999 ids to fetchRelationshipCardInfo and trigger its
     * batching.
     */
    public override fun getAllCardInfos(): List<ServiceWithCards> {
        // No WHERE clause and no arguments. SQLite treats the upper-case table name as the same
        // table as service_entity.
        val _sql: String = "SELECT * FROM SERVICE_ENTITY"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.database.assertNotSuspendingTransaction()
        // The card queries, possibly several batches of them, all run inside this one transaction.
        this.database.beginTransaction()
        try {
            // A copyable cursor for the two passes below.
            val _cursor: Cursor = query(this.database, _statement, true)
            try {
                val _cursorIndexOfServiceId: Int =
                    getColumnIndexOrThrow(_cursor, "serviceId")
                val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
                val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
                val _cursorIndexOfVersionCode: Int =
                    getColumnIndexOrThrow(_cursor, "versionCode")
                val _cursorIndexOfConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "configJson")
                val _cursorIndexOfCardConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "cardConfigJson")
                val _cursorIndexOfPackageName: Int =
                    getColumnIndexOrThrow(_cursor, "packageName")
                val _cursorIndexOfUpdateTime: Int =
                    getColumnIndexOrThrow(_cursor, "updateTime")
                val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
                val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
                val _cursorIndexOfPlatformVersion: Int =
                    getColumnIndexOrThrow(_cursor, "platformVersion")
                val _cursorIndexOfSupportEntry: Int =
                    getColumnIndexOrThrow(_cursor, "supportEntry")
                val _cursorIndexOfSeedlingType: Int =
                    getColumnIndexOrThrow(_cursor, "seedlingType")
                val _cursorIndexOfUseTemplate: Int =
                    getColumnIndexOrThrow(_cursor, "useTemplate")
                val _cursorIndexOfCardConfigs: Int =
                    getColumnIndexOrThrow(_cursor, "card_configs")
                // One card list per distinct serviceId in the table.
                val _collectionCards: ArrayMap<String, ArrayList<CardInfo2>> = ArrayMap()
                // Key pass over all rows.
                while (_cursor.moveToNext()) {
                    val `_tmpKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpKey` = null
                    } else {
                        `_tmpKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    if (`_tmpKey` != null) {
                        if (!_collectionCards.containsKey(`_tmpKey`)) {
                            _collectionCards.put(`_tmpKey`, ArrayList<CardInfo2>())
                        }
                    }
                }
                // Rewinds for the building pass.
                _cursor.moveToPosition(-1)
                // With, for example, 2500 services this issues three card queries of 999, 999 and
                // 502 ids, all filling lists in this same map.
                this.fetchRelationshipCardInfo(_collectionCards)
                // Sized to the total number of service rows.
                val _result: java.util.ArrayList<ServiceWithCards> =
                    java.util.ArrayList<ServiceWithCards>(_cursor.getCount())
                // One ServiceWithCards per service row, in cursor order.
                while (_cursor.moveToNext()) {
                    val _item: ServiceWithCards
                    val `_tmpServiceId`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpServiceId` = null
                    } else {
                        `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    val `_tmpName`: String?
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        `_tmpName` = null
                    } else {
                        `_tmpName` = _cursor.getString(_cursorIndexOfName)
                    }
                    val `_tmpUrl`: String?
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        `_tmpUrl` = null
                    } else {
                        `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                    }
                    val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                    val `_tmpConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                        `_tmpConfigJson` = null
                    } else {
                        `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                    }
                    val `_tmpCardConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                        `_tmpCardConfigJson` = null
                    } else {
                        `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                    }
                    val `_tmpPackageName`: String?
                    if (_cursor.isNull(_cursorIndexOfPackageName)) {
                        `_tmpPackageName` = null
                    } else {
                        `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                    }
                    val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                    val `_tmpAction`: String?
                    if (_cursor.isNull(_cursorIndexOfAction)) {
                        `_tmpAction` = null
                    } else {
                        `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                    }
                    val `_tmpDomain`: String?
                    if (_cursor.isNull(_cursorIndexOfDomain)) {
                        `_tmpDomain` = null
                    } else {
                        `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                    }
                    val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                    val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                    val `_tmpSeedlingType`: String?
                    if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                        `_tmpSeedlingType` = null
                    } else {
                        `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                    }
                    val `_tmpUseTemplate`: String?
                    if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                        `_tmpUseTemplate` = null
                    } else {
                        `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                    }
                    val `_tmpCardConfigs`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                        `_tmpCardConfigs` = null
                    } else {
                        `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                    }
                    // The same non-null requirement on serviceId, url and action: one bad row
                    // fails the whole call.
                    val _tmpEntity: ServiceEntity = ServiceEntity(
                        `_tmpServiceId`!!,
                        `_tmpName`,
                        `_tmpUrl`!!,
                        `_tmpVersionCode`,
                        `_tmpConfigJson`,
                        `_tmpCardConfigJson`,
                        `_tmpPackageName`,
                        `_tmpUpdateTime`,
                        `_tmpAction`!!,
                        `_tmpDomain`,
                        `_tmpPlatformVersion`,
                        `_tmpSupportEntry`,
                        `_tmpSeedlingType`,
                        `_tmpUseTemplate`,
                        `_tmpCardConfigs`
                    )
                    // The key used to pick this row's card list.
                    val `_tmpCardsKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpCardsKey` = null
                    } else {
                        `_tmpCardsKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // Resolves to the list registered for this serviceId in the first pass, filled
                    // or empty.
                    val `_tmpCards`: ArrayList<CardInfo2>? = if (`_tmpCardsKey` != null) _collectionCards.get(
                        `_tmpCardsKey`
                    ) else ArrayList<CardInfo2>()
                    _item = ServiceWithCards(_tmpEntity, `_tmpCards`!!)
                    _result.add(_item)
                }
                // Commits the read transaction once every row is mapped.
                this.database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            // Closes the transaction whether the method returned or threw.
            this.database.endTransaction()
        }
    }

    /**
     * Returns every service row whose action column equals the argument, each with its card_info
     * rows. It is the single-value form of getCardInfosByPackageNames and follows the same
     * transaction and two-pass flow.
     */
    public override fun getCardInfosByName(name: String): List<ServiceWithCards> {
        // There is no space between WHERE and the backtick, but SQLite still parses it, because
        // the backtick starts a new token. The surrounding newlines and spaces are ignored.
        val _sql: String = "\n" + "        SELECT * FROM service_entity \n" + "        WHERE`action` = ?\n" + "    "
        // Exactly one bind argument, the action value.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (name == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, name)
        }
        this.database.assertNotSuspendingTransaction()
        // One transaction for the service query and the card queries.
        this.database.beginTransaction()
        try {
            // The cursor may be copied because it is walked twice.
            val _cursor: Cursor = query(this.database, _statement, true)
            try {
                val _cursorIndexOfServiceId: Int =
                    getColumnIndexOrThrow(_cursor, "serviceId")
                val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
                val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
                val _cursorIndexOfVersionCode: Int =
                    getColumnIndexOrThrow(_cursor, "versionCode")
                val _cursorIndexOfConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "configJson")
                val _cursorIndexOfCardConfigJson: Int =
                    getColumnIndexOrThrow(_cursor, "cardConfigJson")
                val _cursorIndexOfPackageName: Int =
                    getColumnIndexOrThrow(_cursor, "packageName")
                val _cursorIndexOfUpdateTime: Int =
                    getColumnIndexOrThrow(_cursor, "updateTime")
                val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
                val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
                val _cursorIndexOfPlatformVersion: Int =
                    getColumnIndexOrThrow(_cursor, "platformVersion")
                val _cursorIndexOfSupportEntry: Int =
                    getColumnIndexOrThrow(_cursor, "supportEntry")
                val _cursorIndexOfSeedlingType: Int =
                    getColumnIndexOrThrow(_cursor, "seedlingType")
                val _cursorIndexOfUseTemplate: Int =
                    getColumnIndexOrThrow(_cursor, "useTemplate")
                val _cursorIndexOfCardConfigs: Int =
                    getColumnIndexOrThrow(_cursor, "card_configs")
                // Card lists keyed by serviceId for the matched rows.
                val _collectionCards: ArrayMap<String, ArrayList<CardInfo2>> = ArrayMap()
                while (_cursor.moveToNext()) {
                    val `_tmpKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpKey` = null
                    } else {
                        `_tmpKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    if (`_tmpKey` != null) {
                        if (!_collectionCards.containsKey(`_tmpKey`)) {
                            _collectionCards.put(`_tmpKey`, ArrayList<CardInfo2>())
                        }
                    }
                }
                // Back to before the first row for the building pass.
                _cursor.moveToPosition(-1)
                // Populates the lists, batched when more than 999 services match.
                this.fetchRelationshipCardInfo(_collectionCards)
                val _result: java.util.ArrayList<ServiceWithCards> =
                    java.util.ArrayList<ServiceWithCards>(_cursor.getCount())
                // Builds one result per matching row.
                while (_cursor.moveToNext()) {
                    val _item: ServiceWithCards
                    val `_tmpServiceId`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpServiceId` = null
                    } else {
                        `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    val `_tmpName`: String?
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        `_tmpName` = null
                    } else {
                        `_tmpName` = _cursor.getString(_cursorIndexOfName)
                    }
                    val `_tmpUrl`: String?
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        `_tmpUrl` = null
                    } else {
                        `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                    }
                    val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                    val `_tmpConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                        `_tmpConfigJson` = null
                    } else {
                        `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                    }
                    val `_tmpCardConfigJson`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                        `_tmpCardConfigJson` = null
                    } else {
                        `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                    }
                    val `_tmpPackageName`: String?
                    if (_cursor.isNull(_cursorIndexOfPackageName)) {
                        `_tmpPackageName` = null
                    } else {
                        `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                    }
                    val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                    val `_tmpAction`: String?
                    if (_cursor.isNull(_cursorIndexOfAction)) {
                        `_tmpAction` = null
                    } else {
                        `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                    }
                    val `_tmpDomain`: String?
                    if (_cursor.isNull(_cursorIndexOfDomain)) {
                        `_tmpDomain` = null
                    } else {
                        `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                    }
                    val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                    val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                    val `_tmpSeedlingType`: String?
                    if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                        `_tmpSeedlingType` = null
                    } else {
                        `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                    }
                    val `_tmpUseTemplate`: String?
                    if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                        `_tmpUseTemplate` = null
                    } else {
                        `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                    }
                    val `_tmpCardConfigs`: String?
                    if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                        `_tmpCardConfigs` = null
                    } else {
                        `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                    }
                    // Throws on NULL serviceId, url or action, rolling back the read.
                    val _tmpEntity: ServiceEntity = ServiceEntity(
                        `_tmpServiceId`!!,
                        `_tmpName`,
                        `_tmpUrl`!!,
                        `_tmpVersionCode`,
                        `_tmpConfigJson`,
                        `_tmpCardConfigJson`,
                        `_tmpPackageName`,
                        `_tmpUpdateTime`,
                        `_tmpAction`!!,
                        `_tmpDomain`,
                        `_tmpPlatformVersion`,
                        `_tmpSupportEntry`,
                        `_tmpSeedlingType`,
                        `_tmpUseTemplate`,
                        `_tmpCardConfigs`
                    )
                    val `_tmpCardsKey`: String?
                    if (_cursor.isNull(_cursorIndexOfServiceId)) {
                        `_tmpCardsKey` = null
                    } else {
                        `_tmpCardsKey` = _cursor.getString(_cursorIndexOfServiceId)
                    }
                    // Never null for a row that reached this point, because its serviceId was
                    // registered in the first pass.
                    val `_tmpCards`: ArrayList<CardInfo2>? = if (`_tmpCardsKey` != null) _collectionCards.get(
                        `_tmpCardsKey`
                    ) else ArrayList<CardInfo2>()
                    _item = ServiceWithCards(_tmpEntity, `_tmpCards`!!)
                    _result.add(_item)
                }
                // Commit marker, set only after full success.
                this.database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            // Ends the transaction on every path.
            this.database.endTransaction()
        }
    }

    /**
     * Returns the serviceId of every service_entity row, one entry per row, with no relation
     * loading and no transaction.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun getAllServiceKeys(): List<String> {
        // Single-column SELECT, so the value is read from index 0.
        val _sql: String = "SELECT serviceId FROM service_entity"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.database, _statement, false)
        try {
            // Nullable while filling, because a NULL serviceId row is added as null.
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                var _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            // The unchecked cast only retypes the list. Any null entries remain in what the caller
            // receives.
            return _result as List<String>
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every service row as a bare ServiceEntity. It is the relation-free counterpart of
     * getAllCardInfos, so it runs a single query with no transaction and no card lookup.
     */
    public override fun getAllEntities(): List<ServiceEntity> {
        val _sql: String = "SELECT * FROM SERVICE_ENTITY"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.database.assertNotSuspendingTransaction()
        // A single forward pass needs no cursor copy.
        val _cursor: Cursor = query(this.database, _statement, false)
        try {
            val _cursorIndexOfServiceId: Int =
                getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfVersionCode: Int =
                getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfConfigJson: Int =
                getColumnIndexOrThrow(_cursor, "configJson")
            val _cursorIndexOfCardConfigJson: Int =
                getColumnIndexOrThrow(_cursor, "cardConfigJson")
            val _cursorIndexOfPackageName: Int =
                getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfUpdateTime: Int =
                getColumnIndexOrThrow(_cursor, "updateTime")
            val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfPlatformVersion: Int =
                getColumnIndexOrThrow(_cursor, "platformVersion")
            val _cursorIndexOfSupportEntry: Int =
                getColumnIndexOrThrow(_cursor, "supportEntry")
            val _cursorIndexOfSeedlingType: Int =
                getColumnIndexOrThrow(_cursor, "seedlingType")
            val _cursorIndexOfUseTemplate: Int =
                getColumnIndexOrThrow(_cursor, "useTemplate")
            val _cursorIndexOfCardConfigs: Int =
                getColumnIndexOrThrow(_cursor, "card_configs")
            // Presized to the total row count of the table.
            val _result: java.util.ArrayList<ServiceEntity> =
                java.util.ArrayList<ServiceEntity>(_cursor.getCount())
            // Each row maps with the same column rules as the other entity readers.
            while (_cursor.moveToNext()) {
                val _item: ServiceEntity
                val `_tmpServiceId`: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    `_tmpServiceId` = null
                } else {
                    `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                }
                val `_tmpName`: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    `_tmpName` = null
                } else {
                    `_tmpName` = _cursor.getString(_cursorIndexOfName)
                }
                val `_tmpUrl`: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    `_tmpUrl` = null
                } else {
                    `_tmpUrl` = _cursor.getString(_cursorIndexOfUrl)
                }
                val `_tmpVersionCode`: Int = _cursor.getInt(_cursorIndexOfVersionCode)
                val `_tmpConfigJson`: String?
                if (_cursor.isNull(_cursorIndexOfConfigJson)) {
                    `_tmpConfigJson` = null
                } else {
                    `_tmpConfigJson` = _cursor.getString(_cursorIndexOfConfigJson)
                }
                val `_tmpCardConfigJson`: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigJson)) {
                    `_tmpCardConfigJson` = null
                } else {
                    `_tmpCardConfigJson` = _cursor.getString(_cursorIndexOfCardConfigJson)
                }
                val `_tmpPackageName`: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    `_tmpPackageName` = null
                } else {
                    `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                }
                val `_tmpUpdateTime`: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                val `_tmpAction`: String?
                if (_cursor.isNull(_cursorIndexOfAction)) {
                    `_tmpAction` = null
                } else {
                    `_tmpAction` = _cursor.getString(_cursorIndexOfAction)
                }
                val `_tmpDomain`: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    `_tmpDomain` = null
                } else {
                    `_tmpDomain` = _cursor.getString(_cursorIndexOfDomain)
                }
                val `_tmpPlatformVersion`: Int = _cursor.getInt(_cursorIndexOfPlatformVersion)
                val `_tmpSupportEntry`: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val `_tmpSeedlingType`: String?
                if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
                    `_tmpSeedlingType` = null
                } else {
                    `_tmpSeedlingType` = _cursor.getString(_cursorIndexOfSeedlingType)
                }
                val `_tmpUseTemplate`: String?
                if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
                    `_tmpUseTemplate` = null
                } else {
                    `_tmpUseTemplate` = _cursor.getString(_cursorIndexOfUseTemplate)
                }
                val `_tmpCardConfigs`: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                    `_tmpCardConfigs` = null
                } else {
                    `_tmpCardConfigs` = _cursor.getString(_cursorIndexOfCardConfigs)
                }
                // NULL in serviceId, url or action throws and discards the whole list.
                _item = ServiceEntity(
                    `_tmpServiceId`!!,
                    `_tmpName`,
                    `_tmpUrl`!!,
                    `_tmpVersionCode`,
                    `_tmpConfigJson`,
                    `_tmpCardConfigJson`,
                    `_tmpPackageName`,
                    `_tmpUpdateTime`,
                    `_tmpAction`!!,
                    `_tmpDomain`,
                    `_tmpPlatformVersion`,
                    `_tmpSupportEntry`,
                    `_tmpSeedlingType`,
                    `_tmpUseTemplate`,
                    `_tmpCardConfigs`
                )
                _result.add(_item)
            }
            // Row order is SQLite's, since the query has no ORDER BY.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Fills, in place, the list stored under each serviceId key with the card_info rows carrying
     * that serviceId. It opens no transaction of its own and relies on the caller's, so card rows
     * are read on the same snapshot as the service rows. Keys with no card rows keep their empty
     * list. It returns nothing: results flow back only through the lists the caller already holds.
     */
    fun fetchRelationshipCardInfo(_map: ArrayMap<String, ArrayList<CardInfo2>>) {
        // The keys are live view of the map, used to build the IN list and bind its values.
        val __mapKeySet: Set<String> = _map.keys
        // No keys means nothing to load. Returning here also avoids issuing an empty IN () query.
        if (__mapKeySet.isEmpty()) {
            return
        }
        // check if the size is too big, 999 bind arguments at most per query
        if (_map.size > 999) {
            // Each batch re-enters this same method. A batch never holds more than 999 keys, so
            // the recursive call skips this branch and goes straight to the query.
            val fetchBlock: (ArrayMap<String, ArrayList<CardInfo2>>) -> Unit =
                { batch -> this.fetchRelationshipCardInfo(batch) }
            // A reusable holder for one batch, presized to the batch limit.
            val __tmpMap: ArrayMap<String, ArrayList<CardInfo2>> =
                ArrayMap<String, ArrayList<CardInfo2>>(999)
            val limit: Int = _map.size
            var index: Int = 0
            var count: Int = 0
            // Walks the map by index. With 2500 keys, count reaches 999 at index 999 and again at
            // 1998, each time triggering a query, and the final 502 keys are left for the check
            // after the loop.
            while (index < limit) {
                // Copies the reference to the caller's list, not a new list. Cards added while
                // handling the batch therefore land in the original map's lists.
                __tmpMap.put(_map.keyAt(index), _map.valueAt(index))
                index++
                count++
                if (count == 999) {
                    // Queries and fills the lists for the 999 keys gathered so far.
                    fetchBlock(__tmpMap)
                    // Emptied only after the batch query has finished. The lists survive, because
                    // the original map still holds them.
                    __tmpMap.clear()
                    // Restarts the per-batch count for the next group of keys.
                    count = 0
                }
            }
            // Handles the remainder that did not fill a whole batch. It is skipped when the key
            // count is an exact multiple of 999.
            if (count > 0) {
                fetchBlock(__tmpMap)
            }
            // All batches are done. The single-query path below is only for maps of 999 keys or
            // fewer.
            return
        }
        // The columns are named explicitly instead of SELECT *, which fixes their positions 0 to
        // 26 for the hard-coded indexes below.
        val _stringBuilder: StringBuilder = StringBuilder(
            "SELECT `serviceId`,`size`,`name`,`preview`,`darkPreview`,`desc`,`orderInGroup`,`packageName`,`componentName`,`category`,`displayArea`,`loadingIcon`,`loadingBgIcon`,`defaultSubscribed`,`canSubscribed`,`minHostVersion`,`timestamp`,`loadFailImage`,`loadFailDp`,`skeletonDarkImage`,`skeletonImage`,`settingUrl`,`settingUrlFluid`,`groupId`,`groupTitle`,`groupIcon`,`groupOrder` FROM `card_info` WHERE `serviceId` IN ("
        )
        // One placeholder per key, at most 999 on this path.
        val _inputSize: Int = __mapKeySet.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _argCount: Int = 0 + _inputSize
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        // Keys are bound in the ArrayMap's iteration order, which need not match the cursor order
        // of the caller. The IN test ignores order.
        var _argIndex: Int = 1
        val __mapIterator: Iterator<String> = __mapKeySet.iterator()
        while (__mapIterator.hasNext()) {
            val _item: String = __mapIterator.next()
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // A single forward pass, so no copy is requested. The query runs on the caller's open
        // transaction.
        val _cursor: Cursor = query(this.database, _stmt, false)
        try {
            // getColumnIndex returns -1 instead of throwing when the column is absent. In that
            // case every list is left as it was and the method returns without reading any row.
            var _itemKeyIndex: Int = getColumnIndex(_cursor, "serviceId")
            if (_itemKeyIndex == -1) {
                return
            }
            // columns follow the order of the SELECT list above
            val _cursorIndexOfServiceId: Int = 0
            // These positions hold only while the SELECT list above keeps its exact order. Adding
            // or moving a column there means renumbering every index here.
            val _cursorIndexOfSize: Int = 1
            val _cursorIndexOfName: Int = 2
            val _cursorIndexOfPreview: Int = 3
            val _cursorIndexOfDarkPreview: Int = 4
            val _cursorIndexOfDesc: Int = 5
            val _cursorIndexOfOrderInGroup: Int = 6
            val _cursorIndexOfPackageName: Int = 7
            val _cursorIndexOfComponentName: Int = 8
            val _cursorIndexOfCategory: Int = 9
            val _cursorIndexOfDisplayArea: Int = 10
            val _cursorIndexOfLoadingIcon: Int = 11
            val _cursorIndexOfLoadingBgIcon: Int = 12
            val _cursorIndexOfDefaultSubscribed: Int = 13
            val _cursorIndexOfCanSubscribed: Int = 14
            val _cursorIndexOfMinHostVersion: Int = 15
            val _cursorIndexOfTimestamp: Int = 16
            val _cursorIndexOfLoadFailImage: Int = 17
            val _cursorIndexOfLoadFailDp: Int = 18
            val _cursorIndexOfSkeletonDarkImage: Int = 19
            val _cursorIndexOfSkeletonImage: Int = 20
            val _cursorIndexOfSettingUrl: Int = 21
            val _cursorIndexOfSettingUrlFluid: Int = 22
            val _cursorIndexOfGroupId: Int = 23
            val _cursorIndexOfGroupTitle: Int = 24
            val _cursorIndexOfGroupIcon: Int = 25
            val _cursorIndexOfGroupOrder: Int = 26
            // Every returned card row is visited once. A service with several cards appends
            // several entries to one list.
            while (_cursor.moveToNext()) {
                val _tmpKey: String?
                if (_cursor.isNull(_itemKeyIndex)) {
                    _tmpKey = null
                } else {
                    _tmpKey = _cursor.getString(_itemKeyIndex)
                }
                // A card row with a NULL serviceId cannot be matched to any list and is skipped.
                if (_tmpKey != null) {
                    // The map lookup uses exact string equality. A row whose key is not in this
                    // map, or batch, is skipped.
                    val _tmpRelation: ArrayList<CardInfo2>? = _map.get(_tmpKey)
                    // Only rows whose serviceId has a list in the map become CardInfo2 entries.
                    if (_tmpRelation != null) {
                        val `_item_1`: CardInfo2
                        // Column 0 is the same serviceId column as the key read above. Since the
                        // key was non-null, this value is non-null too.
                        val `_tmpServiceId`: String?
                        if (_cursor.isNull(_cursorIndexOfServiceId)) {
                            `_tmpServiceId` = null
                        } else {
                            `_tmpServiceId` = _cursor.getString(_cursorIndexOfServiceId)
                        }
                        // size is a non-null Int, read with getInt and no isNull check.
                        val `_tmpSize`: Int = _cursor.getInt(_cursorIndexOfSize)
                        val `_tmpName`: String?
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            `_tmpName` = null
                        } else {
                            `_tmpName` = _cursor.getString(_cursorIndexOfName)
                        }
                        val `_tmpPreview`: String?
                        if (_cursor.isNull(_cursorIndexOfPreview)) {
                            `_tmpPreview` = null
                        } else {
                            `_tmpPreview` = _cursor.getString(_cursorIndexOfPreview)
                        }
                        val `_tmpDarkPreview`: String?
                        if (_cursor.isNull(_cursorIndexOfDarkPreview)) {
                            `_tmpDarkPreview` = null
                        } else {
                            `_tmpDarkPreview` = _cursor.getString(_cursorIndexOfDarkPreview)
                        }
                        val `_tmpDesc`: String?
                        if (_cursor.isNull(_cursorIndexOfDesc)) {
                            `_tmpDesc` = null
                        } else {
                            `_tmpDesc` = _cursor.getString(_cursorIndexOfDesc)
                        }
                        val `_tmpOrderInGroup`: Int = _cursor.getInt(_cursorIndexOfOrderInGroup)
                        val `_tmpPackageName`: String?
                        if (_cursor.isNull(_cursorIndexOfPackageName)) {
                            `_tmpPackageName` = null
                        } else {
                            `_tmpPackageName` = _cursor.getString(_cursorIndexOfPackageName)
                        }
                        val `_tmpComponentName`: String?
                        if (_cursor.isNull(_cursorIndexOfComponentName)) {
                            `_tmpComponentName` = null
                        } else {
                            `_tmpComponentName` = _cursor.getString(_cursorIndexOfComponentName)
                        }
                        // category is read as a plain Int, while displayArea right below keeps
                        // NULL as a null Int?.
                        val `_tmpCategory`: Int = _cursor.getInt(_cursorIndexOfCategory)
                        // Nullable Int: checked with isNull first, so a stored NULL stays null
                        // instead of becoming a number.
                        val `_tmpDisplayArea`: Int?
                        if (_cursor.isNull(_cursorIndexOfDisplayArea)) {
                            `_tmpDisplayArea` = null
                        } else {
                            `_tmpDisplayArea` = _cursor.getInt(_cursorIndexOfDisplayArea)
                        }
                        val `_tmpLoadingIcon`: String?
                        if (_cursor.isNull(_cursorIndexOfLoadingIcon)) {
                            `_tmpLoadingIcon` = null
                        } else {
                            `_tmpLoadingIcon` = _cursor.getString(_cursorIndexOfLoadingIcon)
                        }
                        val `_tmpLoadingBgIcon`: String?
                        if (_cursor.isNull(_cursorIndexOfLoadingBgIcon)) {
                            `_tmpLoadingBgIcon` = null
                        } else {
                            `_tmpLoadingBgIcon` = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                        }
                        // Both subscription columns are read as plain Ints. Whatever integer
                        // encoding they use is kept as stored.
                        val `_tmpDefaultSubscribed`: Int =
                            _cursor.getInt(_cursorIndexOfDefaultSubscribed)
                        val `_tmpCanSubscribed`: Int = _cursor.getInt(_cursorIndexOfCanSubscribed)
                        // Nullable Long: NULL stays null, and any stored value keeps its 64-bit
                        // width.
                        val `_tmpMinHostVersion`: Long?
                        if (_cursor.isNull(_cursorIndexOfMinHostVersion)) {
                            `_tmpMinHostVersion` = null
                        } else {
                            `_tmpMinHostVersion` = _cursor.getLong(_cursorIndexOfMinHostVersion)
                        }
                        // timestamp is a non-null Long read without an isNull check.
                        val `_tmpTimestamp`: Long = _cursor.getLong(_cursorIndexOfTimestamp)
                        val `_tmpLoadFailImage`: String?
                        if (_cursor.isNull(_cursorIndexOfLoadFailImage)) {
                            `_tmpLoadFailImage` = null
                        } else {
                            `_tmpLoadFailImage` = _cursor.getString(_cursorIndexOfLoadFailImage)
                        }
                        val `_tmpLoadFailDp`: String?
                        if (_cursor.isNull(_cursorIndexOfLoadFailDp)) {
                            `_tmpLoadFailDp` = null
                        } else {
                            `_tmpLoadFailDp` = _cursor.getString(_cursorIndexOfLoadFailDp)
                        }
                        val `_tmpSkeletonDarkImage`: String?
                        if (_cursor.isNull(_cursorIndexOfSkeletonDarkImage)) {
                            `_tmpSkeletonDarkImage` = null
                        } else {
                            `_tmpSkeletonDarkImage` = _cursor.getString(_cursorIndexOfSkeletonDarkImage)
                        }
                        val `_tmpSkeletonImage`: String?
                        if (_cursor.isNull(_cursorIndexOfSkeletonImage)) {
                            `_tmpSkeletonImage` = null
                        } else {
                            `_tmpSkeletonImage` = _cursor.getString(_cursorIndexOfSkeletonImage)
                        }
                        val `_tmpSettingUrl`: String?
                        if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
                            `_tmpSettingUrl` = null
                        } else {
                            `_tmpSettingUrl` = _cursor.getString(_cursorIndexOfSettingUrl)
                        }
                        val `_tmpSettingUrlFluid`: String?
                        if (_cursor.isNull(_cursorIndexOfSettingUrlFluid)) {
                            `_tmpSettingUrlFluid` = null
                        } else {
                            `_tmpSettingUrlFluid` = _cursor.getString(_cursorIndexOfSettingUrlFluid)
                        }
                        // The Group object is left null only when all four group columns are NULL.
                        // If any one of them has a value, a Group is built, with the missing parts
                        // set to null.
                        val `_tmpGroup`: Group?
                        if (_cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(
                                _cursorIndexOfGroupTitle
                            ) && _cursor.isNull(_cursorIndexOfGroupIcon) && _cursor.isNull(
                                _cursorIndexOfGroupOrder
                            )
                        ) {
                            `_tmpGroup` = null
                        } else {
                            // Example: a row with only groupTitle set still yields a Group with
                            // that title, null icon and null id.
                            val `_tmpGroupTitle`: String?
                            val `_tmpGroupId`: Int?
                            if (_cursor.isNull(_cursorIndexOfGroupId)) {
                                `_tmpGroupId` = null
                            } else {
                                `_tmpGroupId` = _cursor.getInt(_cursorIndexOfGroupId)
                            }
                            if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                                `_tmpGroupTitle` = null
                            } else {
                                `_tmpGroupTitle` = _cursor.getString(_cursorIndexOfGroupTitle)
                            }
                            val `_tmpGroupIcon`: String?
                            if (_cursor.isNull(_cursorIndexOfGroupIcon)) {
                                `_tmpGroupIcon` = null
                            } else {
                                `_tmpGroupIcon` = _cursor.getString(_cursorIndexOfGroupIcon)
                            }
                            // groupOrder is read with getInt and no isNull check, even when the
                            // other group columns triggered construction.
                            val `_tmpGroupOrder`: Int = _cursor.getInt(_cursorIndexOfGroupOrder)
                            // Arguments go in the order groupOrder, groupTitle, groupIcon,
                            // groupId. This differs from the column order, so reordering Group's
                            // constructor parameters must be mirrored here.
                            `_tmpGroup` = Group(`_tmpGroupOrder`, `_tmpGroupTitle`, `_tmpGroupIcon`, `_tmpGroupId`)
                        }
                        // The !! on serviceId cannot fail on this path, because the key read from
                        // the same column was non-null. The 24 positional arguments must match
                        // CardInfo2's constructor order exactly.
                        `_item_1` = CardInfo2(
                            `_tmpServiceId`!!, `_tmpSize`, `_tmpName`, `_tmpPreview`,
                            `_tmpDarkPreview`, `_tmpDesc`, `_tmpOrderInGroup`, `_tmpPackageName`,
                            `_tmpComponentName`, `_tmpCategory`, `_tmpDisplayArea`, `_tmpLoadingIcon`,
                            `_tmpLoadingBgIcon`, `_tmpDefaultSubscribed`, `_tmpCanSubscribed`,
                            `_tmpMinHostVersion`, `_tmpTimestamp`, `_tmpLoadFailImage`, `_tmpLoadFailDp`,
                            `_tmpSkeletonDarkImage`, `_tmpSkeletonImage`, `_tmpSettingUrl`,
                            `_tmpSettingUrlFluid`, `_tmpGroup`
                        )
                        // Appends to the list shared with the caller's result, in the order the
                        // card rows come back.
                        _tmpRelation.add(`_item_1`)
                    }
                }
            }
        } finally {
            // Closes the cursor on every path, including the early return when the serviceId
            // column is missing.
            _cursor.close()
        }
    }
}
