/*
 * Implements ServiceSwitchDao on a Room SettingDatabase, reading and writing service_switch_entity
 * and joining it with subdomain_table for several lookups. Entity-level writes go through the
 * insert, update and delete adapters built in init. Column-level updates either reuse a statement
 * from a holder or compile SQL on each call when the placeholder count depends on a list. Every
 * write runs between beginTransaction and endTransaction, so a thrown exception rolls it back.
 * Reads either map rows into entities, strings or one Int and close the cursor themselves, or hand
 * a raw Cursor to the caller, who must close it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity

/**
 * Takes the SettingDatabase once at construction; every adapter and statement holder below is
 * bound to that same instance, so they share its connection and transaction state.
 */
class ServiceSwitchDaoImpl(database: SettingDatabase) : ServiceSwitchDao{
    /**
     * Database handle used by every method: for the suspending-transaction check, the transaction
     * calls, compileStatement for list-sized updates and the cursor queries.
     */
    @JvmField
    val __db: RoomDatabase
    /**
     * Used only by insertAll, which wraps the adapter call in its own transaction.
     */
    @JvmField
    val __insertAdapterOfServiceSwitchEntity: ServiceSwitchInsertAdapter
    /**
     * Used only by deleteByIds; the entity list is passed to it as a whole.
     */
    @JvmField
    val __deleteAdapterOfServiceSwitchEntity: ServiceSwitchDeleteAdapter
    /**
     * Used only by updateSwitchEntity, which returns the Int the adapter's handle call gives back.
     */
    @JvmField
    val __updateAdapterOfServiceSwitchEntity: ServiceSwitchUpdateAdapter
    /**
     * Statement holder for updateSubDomainSwitch; each acquire must be matched by a release, which
     * that method does in a finally block.
     */
    @JvmField
    val __preparedStmtOfUpdate_1: SubDomainSwitchUpdater
    /**
     * Same acquire and release pattern, serving updateBrandSwitch.
     */
    @JvmField
    val __preparedStmtOfUpdate_2: BrandSwitchUpdater
    /**
     * Statement holder for updateCloseEntry.
     */
    @JvmField
    val __preparedStmtOfUpdate_3: CloseEntryUpdater
    /**
     * Statement holder used by hideSwitch, which binds the sub domain at index 1 and the brand
     * code at index 2 and no numeric value.
     */
    @JvmField
    val __preparedStmtOfUpdateBrandSwitch: SwitchTypeFlagUpdateStatement
    /**
     * Creates every adapter and statement holder from the same database before any DAO method can
     * run, so the fields are set whenever a method uses them.
     */
    init {
        this.__db = database
        this.__insertAdapterOfServiceSwitchEntity = ServiceSwitchInsertAdapter(database)
        this.__deleteAdapterOfServiceSwitchEntity = ServiceSwitchDeleteAdapter(database)
        this.__updateAdapterOfServiceSwitchEntity = ServiceSwitchUpdateAdapter(database)
        ServiceSwitchDeleteBySubDomainStatement(database)
        ServiceSwitchDeleter(database)
        this.__preparedStmtOfUpdate_1 = SubDomainSwitchUpdater(database)
        this.__preparedStmtOfUpdate_2 = BrandSwitchUpdater(database)
        this.__preparedStmtOfUpdate_3 = CloseEntryUpdater(database)
        this.__preparedStmtOfUpdateBrandSwitch = SwitchTypeFlagUpdateStatement(database)
        ServiceSwitchBrandUpdateStatement(database)
        ServiceSwitchCloseEntryUpdateStatement(database)
        ServiceSwitchDeleteAllStatement(database)
    }

    /**
     * Inserts the whole list inside one transaction: if the adapter throws part way,
     * setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
     * The returned array is exactly what insertAndReturnIdsArray produced.
     */
    override fun insertAll(entityList: List<ServiceSwitchEntity>): LongArray {
        // Room check that throws when this blocking call is made inside a suspending transaction;
        // it runs before beginTransaction, so a failure leaves no transaction open.
        this.__db.assertNotSuspendingTransaction()
        this.__db.beginTransaction()
        try {
            val _result: LongArray = this.__insertAdapterOfServiceSwitchEntity.insertAndReturnIdsArray(entityList)
            this.__db.setTransactionSuccessful()
            return _result
        } finally {
            // endTransaction sits in finally so the transaction is closed on both paths; it
            // commits only if setTransactionSuccessful ran first.
            this.__db.endTransaction()
        }
    }

    /**
     * Updates one entity through the update adapter in its own transaction and returns the
     * adapter's Int result unchanged.
     */
    override fun updateSwitchEntity(switchEntity: ServiceSwitchEntity): Int {
        this.__db.assertNotSuspendingTransaction()
        this.__db.beginTransaction()
        try {
            val _result: Int = this.__updateAdapterOfServiceSwitchEntity.handle(switchEntity)
            this.__db.setTransactionSuccessful()
            return _result
        } finally {
            this.__db.endTransaction()
        }
    }

    /**
     * Deletes the given entities in one transaction and returns nothing, so callers cannot tell
     * how many rows matched. An exception from the adapter rolls back the whole batch.
     */
    override fun deleteByIds(switchEntityList: ArrayList<ServiceSwitchEntity>) {
        this.__db.assertNotSuspendingTransaction()
        this.__db.beginTransaction()
        try {
            this.__deleteAdapterOfServiceSwitchEntity.handleMultiple(switchEntityList)
            this.__db.setTransactionSuccessful()
        } finally {
            this.__db.endTransaction()
        }
    }

    override fun getSubDomainSwitch(subDomain: String?): Int {
        // It returns sub_domain_switch from the first matching
        // row, or 0 when no row matches. Because of DISTINCT, several
        // differing values can exist, and only the first one the cursor returns is used.
        val _sql: String = "select distinct sub_domain_switch from service_switch_entity where sub_domain = (?) and type_flag = 1 and subdomain_enable = 1"
        // One placeholder, filled below; the pooled query object goes back to Room's pool through
        // release in the finally block.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        // A null sub domain binds SQL NULL, and sub_domain = NULL is never true, so the method
        // then returns 0.
        if (subDomain == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, subDomain)
        }
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _result: Int
            // moveToFirst is false on an empty result, which gives 0; a stored NULL in
            // sub_domain_switch also reads as 0 through getInt.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            // The cursor is closed before the query object is released, on both the return path
            // and the exception path.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Runs an update statement through executeUpdateDelete and returns the
     * number of rows it changed. The SQL itself lives in SubDomainSwitchUpdater.
     */
    override fun updateSubDomainSwitch(subDomainSwitch: Int, subDomain: String?): Int {
        // The check runs before the statement is taken from its holder, so a failed check leaves
        // nothing to release.
        this.__db.assertNotSuspendingTransaction()
        // The acquired statement is reused across calls; the outer finally below hands it back
        // even when the transaction or the execution throws.
        val _stmt: SupportSQLiteStatement = this.__preparedStmtOfUpdate_1.acquire()
        var _argIndex: Int = 1
        // Index 1 gets the switch value widened to Long and index 2 the sub domain; the holder's
        // SQL placeholders are filled purely by these positions.
        _stmt.bindLong(_argIndex, subDomainSwitch.toLong())
        _argIndex = 2
        if (subDomain == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, subDomain)
        }
        // Two nested try blocks: the inner one ends the transaction and the outer one releases the
        // statement, so release always comes after endTransaction.
        try {
            this.__db.beginTransaction()
            try {
                // executeUpdateDelete returns how many rows changed; 0 means no row matched and is
                // returned as is, not treated as an error.
                val _result: Int = _stmt.executeUpdateDelete()
                this.__db.setTransactionSuccessful()
                return _result
            } finally {
                this.__db.endTransaction()
            }
        } finally {
            this.__preparedStmtOfUpdate_1.release(_stmt)
        }
    }

    /**
     * Runs the BrandSwitchUpdater update and
     * returns the number of affected rows.
     */
    override fun updateBrandSwitch(brandSwitch: Int, brandCode: String?): Int {
        // Same flow as updateSubDomainSwitch using __preparedStmtOfUpdate_2: check, acquire, bind
        // brandSwitch at 1 and brandCode at 2, execute in a transaction, release.
        this.__db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = this.__preparedStmtOfUpdate_2.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, brandSwitch.toLong())
        _argIndex = 2
        // A null brandCode is bound as SQL NULL rather than rejected.
        if (brandCode == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, brandCode)
        }
        try {
            this.__db.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                this.__db.setTransactionSuccessful()
                return _result
            } finally {
                this.__db.endTransaction()
            }
        } finally {
            this.__preparedStmtOfUpdate_2.release(_stmt)
        }
    }

    /**
     * Sets domain_switch to domainSwitch on rows with the given brand_code whose domain is in
     * domainList, and returns the changed row count. The SQL is built per call because the IN list
     * needs one placeholder per entry. Example with brandCode "b" and domains "x" and "y": the
     * text ends in "in (?,?)", index 1 gets domainSwitch, index 2 "b", index 3 "x" and index 4
     * "y".
     */
    override fun updateSwitch(domainSwitch: Int, brandCode: String?, domainList: List<String?>): Int {
        // The suspending-transaction check runs here before the SQL text is assembled, as in the
        // other write methods.
        this.__db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder("update service_switch_entity set domain_switch = (?) where brand_code = (?) and domain in (")
        val _inputSize: Int = domainList.size
        // appendPlaceholders writes one question mark per entry, comma separated, so three domains
        // give "?,?,?"; an empty list gives "in ()", which matches nothing and returns 0.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Unlike the fixed-statement updates, this method and updateSubdomainEnable do not call
        // assertNotSuspendingTransaction.
        val _stmt: SupportSQLiteStatement = this.__db.compileStatement(_sql)
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, domainSwitch.toLong())
        _argIndex = 2
        if (brandCode == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, brandCode)
        }
        // Domain entries start at index 3 because indexes 1 and 2 are taken by domainSwitch and
        // brandCode.
        _argIndex = 3
        // Null entries bind NULL, and domain in (NULL) never matches, so such entries select no
        // rows.
        for (_item: String? in domainList) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // The transaction starts only after every argument is bound, so a binding failure leaves
        // no transaction open.
        this.__db.beginTransaction()
        try {
            val _result: Int = _stmt.executeUpdateDelete()
            this.__db.setTransactionSuccessful()
            return _result
        } finally {
            this.__db.endTransaction()
        }
    }

    /**
     * Sets subdomain_enable on every row whose sub_domain is in subDomains and returns the changed
     * row count. With "a" and "b" the SQL ends in "in (?,?)", index 1 gets subdomainEnable, and
     * "a" and "b" go to indexes 2 and 3. An empty list gives "in ()" and changes nothing.
     */
    override fun updateSubdomainEnable(subdomainEnable: Int, subDomains: ArrayList<String>): Int {
        this.__db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder("update service_switch_entity set subdomain_enable = (?) where sub_domain in (")
        val _inputSize: Int = subDomains.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Compiled on every call rather than taken from a holder, because the placeholder count
        // changes with the list size.
        val _stmt: SupportSQLiteStatement = this.__db.compileStatement(_sql)
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subdomainEnable.toLong())
        _argIndex = 2
        for (_item: String in subDomains) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        this.__db.beginTransaction()
        try {
            val _result: Int = _stmt.executeUpdateDelete()
            this.__db.setTransactionSuccessful()
            return _result
        } finally {
            this.__db.endTransaction()
        }
    }

    /**
     * Runs the CloseEntryUpdater statement with closeEntry at index 1 and domainName at index 2 in
     * its own transaction. domainName is non-null, so there is no NULL branch; the result is the
     * changed row count.
     */
    override fun updateCloseEntry(closeEntry: Int, domainName: String): Int {
        this.__db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = this.__preparedStmtOfUpdate_3.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, closeEntry.toLong())
        _argIndex = 2
        _stmt.bindString(_argIndex, domainName)
        try {
            this.__db.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                this.__db.setTransactionSuccessful()
                return _result
            } finally {
                this.__db.endTransaction()
            }
        } finally {
            this.__preparedStmtOfUpdate_3.release(_stmt)
        }
    }

    /**
     * Runs the statement held in __preparedStmtOfUpdateBrandSwitch with subDomain at index 1 and
     * brandCode at index 2 and returns the changed row count. Both parameters are non-null, so
     * both are bound as strings.
     */
    override fun hideSwitch(subDomain: String, brandCode: String): Int {
        this.__db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = this.__preparedStmtOfUpdateBrandSwitch.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, subDomain)
        _argIndex = 2
        _stmt.bindString(_argIndex, brandCode)
        try {
            this.__db.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                this.__db.setTransactionSuccessful()
                return _result
            } finally {
                this.__db.endTransaction()
            }
        } finally {
            // Release in finally returns the statement to its holder even when the update throws.
            this.__preparedStmtOfUpdateBrandSwitch.release(_stmt)
        }
    }

    /**
     * Returns a cursor over distinct switch rows whose support_type is 2 or 3, paired with columns
     * from subdomain_table. The left join keeps switch rows that have no subdomain_table row with
     * the same brand_code and sub_domain; for those, brand_name, brand_icon, appType and appPkg
     * come back NULL. The caller owns the cursor and must close it.
     */
    override fun queryCursorAll(): Cursor {
        val _sql: String = "select distinct service_switch_entity.brand_switch," +
                "service_switch_entity.support_type," +
                "service_switch_entity.close_entry," +
                "service_switch_entity.type_flag," +
                "service_switch_entity.subdomain_enable," +
                "service_switch_entity.support_entry," +
                "service_switch_entity.brand_code," +
                "subdomain_table.brand_name," +
                "subdomain_table.brand_icon," +
                "subdomain_table.appType," +
                "subdomain_table.appPkg " +
                "from service_switch_entity left join subdomain_table " +
                "on service_switch_entity.brand_code = subdomain_table.brand_code " +
                "and service_switch_entity.sub_domain = subdomain_table.sub_domain " +
                "where service_switch_entity.support_type in (2,3)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        // __db.query returns the live cursor directly, so nothing in this method closes it.
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor for one sub domain, pairing switch rows with subdomain_table rows on both
     * sub_domain and brand_code; the inner join drops switch rows without such a partner. A
     * subdomain_table row passes if its support_type is 1 or 3, or if it is -1 or 0 and its type
     * ends in "pk". The caller must close the cursor.
     */
    override fun queryCursorBySubDomain(subDomain: String?): Cursor {
        val _sql: String = "select distinct service_switch_entity.brand_switch," +
                "service_switch_entity.support_type," +
                "service_switch_entity.domain," +
                "service_switch_entity.type_flag," +
                "service_switch_entity.subdomain_enable," +
                "subdomain_table.appPkg," +
                "subdomain_table.appType," +
                "subdomain_table.appInstall," +
                "subdomain_table.brand_name," +
                "subdomain_table.brand_code," +
                "subdomain_table.brand_icon," +
                "subdomain_table.enable " +
                "from service_switch_entity inner join subdomain_table " +
                "on (service_switch_entity.sub_domain = subdomain_table.sub_domain " +
                "and service_switch_entity.brand_code = subdomain_table.brand_code) " +
                "where subdomain_table.sub_domain = (?) " +
                "and (subdomain_table.support_type in(1,3) " +
                "or (subdomain_table.support_type in (-1,0) " +
                "and subdomain_table.type like ?))"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        if (subDomain == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, subDomain)
        }
        // Fixed LIKE pattern: the leading "%" matches any prefix, so any type value ending in
        // "pk", such as "xpk", passes. SQLite's LIKE ignores ASCII case, so "XPK" passes as well.
        _statement.bindString(2, "%pk")
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of distinct sub_domain and sub_domain_switch pairs for rows with
     * support_type exactly 1, type_flag 1 and subdomain_enable 1. DISTINCT applies to the pair, so
     * one sub domain with two different switch values appears twice. The caller closes the cursor.
     */
    override fun queryCursorAllSwitches(): Cursor {
        val _sql: String = "select distinct sub_domain,sub_domain_switch from service_switch_entity where support_type = 1 and type_flag = 1 and subdomain_enable = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of brand_switch and sub_domain_switch for one sub domain, limited to the
     * brand code that subdomain_table holds for that sub domain and package. The scalar subquery
     * yields one brand_code: if several rows match, SQLite uses the first it finds, and if none
     * match it yields NULL, which leaves the cursor empty.
     */
    override fun getBrandAndSubdomainSwitch(packageName: String?, subDomain: String?): Cursor {
        val _sql: String = "select distinct " +
                "service_switch_entity.brand_switch," +
                "service_switch_entity.sub_domain_switch " +
                "from service_switch_entity " +
                "where brand_code = (select brand_code from subdomain_table where sub_domain = (?) and appPkg = (?)) " +
                "and type_flag = 1 " +
                "and subdomain_enable = 1 and sub_domain = (?)"
        // Three placeholders but two inputs: subDomain fills index 1 inside the subquery and index
        // 3 in the outer filter, and packageName fills index 2.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        if (subDomain == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, subDomain)
        }
        if (packageName == null) {
            _statement.bindNull(2)
        } else {
            _statement.bindString(2, packageName)
        }
        if (subDomain == null) {
            _statement.bindNull(3)
        } else {
            _statement.bindString(3, subDomain)
        }
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of brand_switch, sub_domain_switch and close_entry for every flagged,
     * enabled row whose brand code belongs to any subdomain_table row with this package. Unlike
     * getBrandAndSubdomainSwitch, IN accepts every matching brand code and no sub domain filter
     * applies. A null packageName matches nothing and gives an empty cursor.
     */
    override fun getSwitchByPackageName(packageName: String?): Cursor {
        val _sql: String = "select distinct " +
                "service_switch_entity.brand_switch ," +
                "service_switch_entity.sub_domain_switch," +
                "service_switch_entity.close_entry " +
                "from service_switch_entity where brand_code in (select brand_code from subdomain_table where appPkg = (?)) " +
                "and type_flag = 1 and subdomain_enable = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (packageName == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, packageName)
        }
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of distinct sub_domain and sub_domain_switch pairs for flagged, enabled
     * rows whose support_type is not 2 and whose sub_domain appears in subdomain_table under the
     * rule used by queryCursorBySubDomain: support_type 1 or 3, or -1 or 0 with a type ending in
     * "pk". The subquery matches on sub_domain only, not brand_code, and its "or" stays inside the
     * subquery, so it does not widen the outer filters. The caller closes the cursor.
     */
    override fun queryCursorAllEnabled(): Cursor {
        val _sql: String = "select distinct service_switch_entity.sub_domain," +
                "service_switch_entity.sub_domain_switch " +
                "from service_switch_entity where service_switch_entity.support_type != 2" +
                " and service_switch_entity.type_flag = 1" +
                " and service_switch_entity.subdomain_enable = 1" +
                " and service_switch_entity.sub_domain in (" +
                "select distinct subdomain_table.sub_domain from subdomain_table " +
                "where subdomain_table.support_type in (1,3) " +
                "or (subdomain_table.support_type in (-1,0) " +
                "and subdomain_table.type like ?))"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        _statement.bindString(1, "%pk")
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of joined rows whose subdomain_table.support_entry shares at least one bit
     * with supportEntry. Example: support_entry 6 with supportEntry 4 gives 6 & 4 = 4 > 0 and is
     * kept, while support_entry 3 gives 0 and is dropped. A left-joined row with no partner has
     * NULL support_entry, so the test yields NULL and that row is dropped too. A supportEntry of 0
     * returns no rows.
     */
    override fun queryCursorBySupportEntry(supportEntry: Int): Cursor {
        val _sql: String = "select distinct " +
                "service_switch_entity.brand_switch," +
                "service_switch_entity.brand_code," +
                "service_switch_entity.close_entry," +
                "service_switch_entity.type_flag," +
                "service_switch_entity.subdomain_enable," +
                "subdomain_table.brand_icon," +
                "subdomain_table.appPkg," +
                "subdomain_table.brand_name " +
                "from service_switch_entity " +
                "left join subdomain_table " +
                "on service_switch_entity.sub_domain = subdomain_table.sub_domain " +
                "and service_switch_entity.brand_code = subdomain_table.brand_code " +
                "where (subdomain_table.support_entry & (?)) > 0"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        _statement.bindLong(1, supportEntry.toLong())
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of distinct sub_domain and sub_domain_switch pairs for the listed sub
     * domains, limited to flagged, enabled rows. The IN list gets one placeholder per entry, so
     * two entries produce "in (?,?)"; null entries bind NULL and never match. The caller closes
     * the cursor.
     */
    override fun queryCursorByIds(subDomainList: ArrayList<String?>): Cursor {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("select DISTINCT service_switch_entity.sub_domain,service_switch_entity.sub_domain_switch from service_switch_entity where sub_domain in (")
        val _inputSize: Int = subDomainList.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") and type_flag = 1 and subdomain_enable = 1")
        val _sql: String = _stringBuilder.toString()
        var _argCount: Int = subDomainList.size
        // acquire needs the exact argument count, which equals the list size because the IN list
        // holds every placeholder of this SQL.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        for (_item: String? in subDomainList) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        return this.__db.query(_statement)
    }

    /**
     * Returns a cursor of distinct domain and domain_switch pairs for one brand code, covering
     * flagged, enabled rows with support_type 2 or above. A null brandCode gives an empty cursor.
     * The caller closes the cursor.
     */
    override fun queryCursorByBrand(brandCode: String?): Cursor {
        val _sql: String = "select distinct domain,domain_switch from service_switch_entity where brand_code = (?) and support_type >= 2 and type_flag = 1 and subdomain_enable = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (brandCode == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, brandCode)
        }
        return this.__db.query(_statement)
    }

    /**
     * Reads every flagged, enabled row with support_type 2 or 3 whose support_entry has the 128
     * bit set, maps each row to ServiceSwitchEntity, and closes the cursor before returning. No
     * matching rows gives an empty list.
     */
    override fun getAllSwitches(): List<ServiceSwitchEntity> {
        val _sql: String = "select * from service_switch_entity where support_type in (2,3) and type_flag = 1 and subdomain_enable = 1 and (support_entry & (?)) > 0"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        // The mask is bound as a Long parameter: support_entry 129 passes since 129 & 128 = 128,
        // while 127 fails since 127 & 128 = 0.
        _statement.bindLong(1, 128L)
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            // Column positions are looked up by name once per query, so the mapping does not
            // depend on the column order of select *; a missing column makes getColumnIndexOrThrow
            // throw before any row is read.
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            // Capacity is set to the row count so the list does not grow while it fills.
            val _result: MutableList<ServiceSwitchEntity> = ArrayList<ServiceSwitchEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                // Integer columns are read without a NULL check; getInt returns 0 for a NULL
                // value, so a NULL there becomes 0 in the entity.
                val _tmpSupportType: Int = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                // Arguments follow the entity constructor's positional order. A NULL sub_domain or
                // brand_code makes the !! throw NullPointerException and ends the read, while the
                // finally still closes the cursor and releases the query; a NULL domain passes
                // through as null.
                val _item: ServiceSwitchEntity = ServiceSwitchEntity(
                    _tmpSubDomain!!,
                    _tmpBrandCode!!,
                    _tmpDomain,
                    _tmpSupportType,
                    _tmpBrandSwitch,
                    _tmpSubDomainSwitch,
                    _tmpDomainSwitch,
                    _tmpCloseEntry,
                    _tmpSupportEntry,
                    _tmpTypeFlag,
                    _tmpSubdomainEnable
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The filter is on sub_domain values, one placeholder per list entry. An
     * empty list gives "in ()" and an empty result.
     */
    override fun getBySubDomains(subDomains: ArrayList<String?>): List<ServiceSwitchEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("select * from service_switch_entity where sub_domain in (")
        val _inputSize: Int = subDomains.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        var _argCount: Int = subDomains.size
        // The argument count equals the list size, since every placeholder of this statement sits
        // in the IN list.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        for (_item: String? in subDomains) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        this.__db.assertNotSuspendingTransaction()
        // From here the row mapping matches getAllSwitches: columns found by name, text columns
        // checked for NULL, NULL integers read as 0, and a NULL sub_domain or brand_code throwing
        // at the !!.
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            val _result: MutableList<ServiceSwitchEntity> = ArrayList<ServiceSwitchEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpSupportType: Int = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                val _item_1: ServiceSwitchEntity = ServiceSwitchEntity(
                    _tmpSubDomain!!,
                    _tmpBrandCode!!,
                    _tmpDomain,
                    _tmpSupportType,
                    _tmpBrandSwitch,
                    _tmpSubDomainSwitch,
                    _tmpDomainSwitch,
                    _tmpCloseEntry,
                    _tmpSupportEntry,
                    _tmpTypeFlag,
                    _tmpSubdomainEnable
                )
                _result.add(_item_1)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun getByBrandCode(brandCode: String?): List<ServiceSwitchEntity> {
        // This compares brand_code with the argument, so the value passed as brandCode must be a
        // brand code. A null argument matches no rows.
        val _sql: String = "select * from service_switch_entity where brand_code = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (brandCode == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, brandCode)
        }
        this.__db.assertNotSuspendingTransaction()
        // Mapping follows getAllSwitches. brand_code never reads NULL here, because every returned
        // row equals a non-null argument, so only sub_domain can make a !! throw.
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            val _result: MutableList<ServiceSwitchEntity> = ArrayList<ServiceSwitchEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpSupportType: Int = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                val _item: ServiceSwitchEntity = ServiceSwitchEntity(
                    _tmpSubDomain!!,
                    _tmpBrandCode!!,
                    _tmpDomain,
                    _tmpSupportType,
                    _tmpBrandSwitch,
                    _tmpSubDomainSwitch,
                    _tmpDomainSwitch,
                    _tmpCloseEntry,
                    _tmpSupportEntry,
                    _tmpTypeFlag,
                    _tmpSubdomainEnable
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every column of each row whose sub_domain equals subDomain, mapped as in
     * getAllSwitches. A null subDomain matches nothing and gives an empty list; in any returned
     * row sub_domain equals the argument, so its !! cannot fail.
     */
    override fun getBySubDomain(subDomain: String?): List<ServiceSwitchEntity> {
        val _sql: String = "select * from service_switch_entity where sub_domain = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (subDomain == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, subDomain)
        }
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            val _result: MutableList<ServiceSwitchEntity> = ArrayList<ServiceSwitchEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpSupportType: Int = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                val _item: ServiceSwitchEntity = ServiceSwitchEntity(
                    _tmpSubDomain!!,
                    _tmpBrandCode!!,
                    _tmpDomain,
                    _tmpSupportType,
                    _tmpBrandSwitch,
                    _tmpSubDomainSwitch,
                    _tmpDomainSwitch,
                    _tmpCloseEntry,
                    _tmpSupportEntry,
                    _tmpTypeFlag,
                    _tmpSubdomainEnable
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Loads the whole service_switch_entity table with no filter into a list, closing the cursor
     * and releasing the query before returning.
     */
    override fun getAll(): List<ServiceSwitchEntity> {
        val _sql: String = "select * from service_switch_entity"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            val _result: MutableList<ServiceSwitchEntity> = ArrayList<ServiceSwitchEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpSupportType: Int = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                val _item: ServiceSwitchEntity = ServiceSwitchEntity(
                    _tmpSubDomain!!,
                    _tmpBrandCode!!,
                    _tmpDomain,
                    _tmpSupportType,
                    _tmpBrandSwitch,
                    _tmpSubDomainSwitch,
                    _tmpDomainSwitch,
                    _tmpCloseEntry,
                    _tmpSupportEntry,
                    _tmpTypeFlag,
                    _tmpSubdomainEnable
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reads sub_domain from subdomain_table rather than service_switch_entity, without DISTINCT,
     * so a sub domain stored on several rows appears once per row. NULL values stay in the list as
     * null entries.
     */
    override fun getAllSubDomainNames(): List<String?> {
        val _sql: String = "select sub_domain from subdomain_table"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun getSubDomainsByBrandCode(brandCode: String?): List<String?> {
        // Returns sub_domain values for one brand_code and compares
        // brand_code with the argument.
        val _sql: String = "select distinct sub_domain from subdomain_table where brand_code = (?)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (brandCode == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, brandCode)
        }
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            // Column 0 is the only selected column; DISTINCT removes repeats, and a NULL value
            // stays in the list as one null entry.
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns a cursor for one sub domain over inner-joined rows whose
     * service_switch_entity.support_type contains every bit of supportEntry, using (support_type &
     * x) = x, where & binds tighter than =. Example: support_type 3 with supportEntry 1 gives 3 &
     * 1 = 1 and matches, while support_type 2 gives 2 & 1 = 0 and does not. A supportEntry of 0
     * matches every row of that sub domain. The caller closes the cursor.
     */
    override fun queryCursorBySupportEntryAndSubDomain(supportEntry: Int, subDomain: String?): Cursor {
        val _sql: String = "select distinct " +
                "service_switch_entity.brand_switch," +
                "service_switch_entity.support_type," +
                "service_switch_entity.domain," +
                "service_switch_entity.type_flag," +
                "service_switch_entity.subdomain_enable," +
                "subdomain_table.appPkg," +
                "subdomain_table.appType," +
                "subdomain_table.appInstall," +
                "subdomain_table.brand_name," +
                "subdomain_table.brand_code," +
                "subdomain_table.brand_icon," +
                "subdomain_table.enable " +
                "from service_switch_entity inner join subdomain_table " +
                "on (service_switch_entity.sub_domain = subdomain_table.sub_domain " +
                "and service_switch_entity.brand_code = subdomain_table.brand_code) " +
                "where service_switch_entity.sub_domain = (?) " +
                "and (service_switch_entity.support_type & (?) = (?))"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        if (subDomain == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, subDomain)
        }
        // supportEntry is bound twice, at index 2 as the mask and at index 3 as the value the
        // masked result must equal.
        _statement.bindLong(2, supportEntry.toLong())
        _statement.bindLong(3, supportEntry.toLong())
        return this.__db.query(_statement)
    }

    /**
     * Returns the distinct sub_domain values of flagged, enabled rows whose support_type is not 2,
     * as a list, closing the cursor itself. A NULL sub domain would appear once as a null entry.
     */
    override fun getAllSubDomains(): List<String?> {
        val _sql: String = "select distinct sub_domain from service_switch_entity where support_type != 2 and type_flag = 1 and subdomain_enable = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every column of flagged, enabled rows for one brand code as entities; DISTINCT over
     * all columns drops only rows identical in every column. The text "*from" still parses,
     * because "*" and "from" are separate tokens. A null brandCode gives an empty list.
     */
    override fun getEnabledByBrandCode(brandCode: String?): List<ServiceSwitchEntity> {
        val _sql: String = "select distinct *from service_switch_entity where brand_code = (?) and type_flag = 1 and subdomain_enable = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (brandCode == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, brandCode)
        }
        this.__db.assertNotSuspendingTransaction()
        // The mapping below matches getAllSwitches; brand_code equals the non-null argument in
        // every returned row, so only a NULL sub_domain can make a !! throw.
        val _cursor: Cursor = query(this.__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            val _result: MutableList<ServiceSwitchEntity> = ArrayList<ServiceSwitchEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpSupportType: Int = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                val _item: ServiceSwitchEntity = ServiceSwitchEntity(
                    _tmpSubDomain!!,
                    _tmpBrandCode!!,
                    _tmpDomain,
                    _tmpSupportType,
                    _tmpBrandSwitch,
                    _tmpSubDomainSwitch,
                    _tmpDomainSwitch,
                    _tmpCloseEntry,
                    _tmpSupportEntry,
                    _tmpTypeFlag,
                    _tmpSubdomainEnable
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
