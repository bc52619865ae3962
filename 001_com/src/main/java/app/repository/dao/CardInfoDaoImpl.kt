/*
 * Reads and writes rows of the card_info table through a Room database. Read methods turn each row
 * back into a CardInfo2, with an optional Group rebuilt from four flattened group columns. Inserts
 * go through a shared insert adapter and deletes through a reused delete statement, each inside a
 * transaction that is marked successful only after the statement returns, so an exception rolls
 * back that call's changes. Row-mapping reads acquire a pooled RoomSQLiteQuery, bind arguments
 * from index 1, then close the cursor and release the query in a finally block. The three
 * Cursor-returning methods hand an open cursor to the caller, who must close it.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteQuery
import app.service.entity.CardInfo2
import app.service.entity.Group
import com.garsatia.server.repository.db.LocalRepositoryDatabase

/**
 * Methods that finish their work before returning call assertNotSuspendingTransaction first, so
 * they are meant for blocking callers outside a suspending Room transaction; the three
 * Cursor-returning methods do not make that call.
 */
@Suppress("unused")
class CardInfoDaoImpl(
    private val database: LocalRepositoryDatabase
) : CardDao {
    /**
     * Shared by every insertCards call; it binds each CardInfo2 into an insert and reports one row
     * id per element.
     */
    private val insertAdapter = CardInfoInsertAdapter(database)

    /**
     * Reused compiled delete statement: acquire hands it out and release must follow so that it
     * can be reused, which deleteCardsByServiceId does in its outer finally.
     */
    private val deleteStatement = CardInfoDeleteStatement(database)

    /**
     * Inserts the whole list in one transaction and returns the row ids in list order. A null list
     * throws NullPointerException at the !! before anything is written. A failure partway through
     * leaves setTransactionSuccessful uncalled, so endTransaction rolls back every row of this
     * call.
     */
    override fun insertCards(cardInfoList: ArrayList<CardInfo2>?): LongArray {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedIds: LongArray = insertAdapter.insertAndReturnIdsArray(cardInfoList!!)
            database.setTransactionSuccessful()
            return insertedIds
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns every card row whose serviceId equals the argument, mapped field by field into
     * CardInfo2. No match gives an empty list, never null. A null argument binds SQL NULL, and
     * serviceId = NULL is never true, so it also gives an empty list.
     */
    override fun getCardsByServiceId(serviceId: String?): List<CardInfo2?>? {
        var _resultSet: MutableList<CardInfo2?>?
        // 从缓存中获取用于执行数据库操作的 statement
        val _sql = "SELECT * FROM card_info WHERE serviceId=?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        // 绑定第一个参数，绑定参数使用的是 1 开始的 index 而非 0
        var _argIndex = 1
        if (serviceId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, serviceId)
        }
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        // Column indices are looked up once by name before the loop, so the column order of SELECT
        // * does not matter. A missing column throws before any row is read, and the finally block
        // still closes the cursor and releases the pooled query.
        try {
            // 获取并赋值 cursor 各个列的 index
            val _cursorIndexOfServiceId = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfSize = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfPreview = getColumnIndexOrThrow(_cursor, "preview")
            val _cursorIndexOfDarkPreview = getColumnIndexOrThrow(_cursor, "darkPreview")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfOrderInGroup = getColumnIndexOrThrow(_cursor, "orderInGroup")
            val _cursorIndexOfPackageName = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfComponentName = getColumnIndexOrThrow(_cursor, "componentName")
            val _cursorIndexOfCategory = getColumnIndexOrThrow(_cursor, "category")
            val _cursorIndexOfDisplayArea = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfLoadingIcon = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfDefaultSubscribed =
                getColumnIndexOrThrow(_cursor, "defaultSubscribed")
            val _cursorIndexOfCanSubscribed = getColumnIndexOrThrow(_cursor, "canSubscribed")
            val _cursorIndexOfMinHostVersion = getColumnIndexOrThrow(_cursor, "minHostVersion")
            val _cursorIndexOfTimestamp = getColumnIndexOrThrow(_cursor, "timestamp")
            val _cursorIndexOfLoadFailImage = getColumnIndexOrThrow(_cursor, "loadFailImage")
            val _cursorIndexOfLoadFailDp = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfSkeletonDarkImage =
                getColumnIndexOrThrow(_cursor, "skeletonDarkImage")
            val _cursorIndexOfSkeletonImage = getColumnIndexOrThrow(_cursor, "skeletonImage")
            val _cursorIndexOfSettingUrl = getColumnIndexOrThrow(_cursor, "settingUrl")
            val _cursorIndexOfSettingUrlFluid =
                getColumnIndexOrThrow(_cursor, "settingUrlFluid")
            // The group fields come from the prefixed columns groupId, groupTitle, groupIcon and
            // groupOrder, which store an embedded Group flattened into the card row.
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "groupTitle")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "groupIcon")
            val _cursorIndexOfOrder = getColumnIndexOrThrow(_cursor, "groupOrder")
            // Presized to the row count. Rows are added in cursor order, which has no ORDER BY and
            // so follows SQLite's own order.
            _resultSet = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                // 为各个字段赋值
                val _item: CardInfo2?
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpSize: Int
                // size, orderInGroup, category, defaultSubscribed, canSubscribed and timestamp are
                // read with no null check, so, unlike the nullable fields around them, they never
                // come out as null.
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpPreview: String?
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                    _tmpPreview = null
                } else {
                    _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                }
                val _tmpDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfDarkPreview)) {
                    _tmpDarkPreview = null
                } else {
                    _tmpDarkPreview = _cursor.getString(_cursorIndexOfDarkPreview)
                }
                val _tmpDesc: String?
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                    _tmpDesc = null
                } else {
                    _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                }
                val _tmpOrderInGroup: Int
                _tmpOrderInGroup = _cursor.getInt(_cursorIndexOfOrderInGroup)
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpComponentName: String?
                if (_cursor.isNull(_cursorIndexOfComponentName)) {
                    _tmpComponentName = null
                } else {
                    _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                }
                val _tmpCategory: Int
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
                val _tmpDisplayArea: Int?
                if (_cursor.isNull(_cursorIndexOfDisplayArea)) {
                    _tmpDisplayArea = null
                } else {
                    _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                }
                val _tmpLoadingIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingIcon)) {
                    _tmpLoadingIcon = null
                } else {
                    _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                }
                val _tmpLoadingBgIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingBgIcon)) {
                    _tmpLoadingBgIcon = null
                } else {
                    _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                }
                val _tmpDefaultSubscribed: Int
                _tmpDefaultSubscribed = _cursor.getInt(_cursorIndexOfDefaultSubscribed)
                val _tmpCanSubscribed: Int
                _tmpCanSubscribed = _cursor.getInt(_cursorIndexOfCanSubscribed)
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
                }
                val _tmpTimestamp: Long
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
                val _tmpLoadFailImage: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailImage)) {
                    _tmpLoadFailImage = null
                } else {
                    _tmpLoadFailImage = _cursor.getString(_cursorIndexOfLoadFailImage)
                }
                val _tmpLoadFailDp: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailDp)) {
                    _tmpLoadFailDp = null
                } else {
                    _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                }
                val _tmpSkeletonDarkImage: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonDarkImage)) {
                    _tmpSkeletonDarkImage = null
                } else {
                    _tmpSkeletonDarkImage = _cursor.getString(_cursorIndexOfSkeletonDarkImage)
                }
                val _tmpSkeletonImage: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonImage)) {
                    _tmpSkeletonImage = null
                } else {
                    _tmpSkeletonImage = _cursor.getString(_cursorIndexOfSkeletonImage)
                }
                val _tmpSettingUrl: String?
                if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
                    _tmpSettingUrl = null
                } else {
                    _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                }
                val _tmpSettingUrlFluid: String?
                if (_cursor.isNull(_cursorIndexOfSettingUrlFluid)) {
                    _tmpSettingUrlFluid = null
                } else {
                    _tmpSettingUrlFluid = _cursor.getString(_cursorIndexOfSettingUrlFluid)
                }
                // A Group is built if any one of the four group columns is non-null, and it is
                // null only when all four are NULL. A row that has just a title still produces a
                // group.
                var _tmpGroup: Group?
                if (!_cursor.isNull(_cursorIndexOfId)
                    || !_cursor.isNull(_cursorIndexOfTitle)
                    || !_cursor.isNull(_cursorIndexOfIcon)
                    || !_cursor.isNull(_cursorIndexOfOrder)
                ) {
                    // Each group field is checked on its own, so a partly filled group keeps null
                    // for whichever of id, title or icon is missing.
                    val _tmpId: Int?
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                    }
                    val _tmpTitle: String?
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                    }
                    val _tmpIcon: String?
                    if (_cursor.isNull(_cursorIndexOfIcon)) {
                        _tmpIcon = null
                    } else {
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
                    }
                    // groupOrder is read as a plain Int with no null check. The order is therefore
                    // never null, even when the group exists only because some other group column
                    // was non-null.
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    // Group takes its arguments as order, title, icon, id, which is a different
                    // order from the column lookups above. Keep this sequence when editing.
                    _tmpGroup = Group(_tmpOrder, _tmpTitle, _tmpIcon, _tmpId)
                } else {
                    _tmpGroup = null
                }
                // Arguments are positional and must follow the CardInfo2 constructor's order. A
                // row with NULL serviceId throws NullPointerException at the !!, which aborts the
                // whole call and discards the rows already collected, while the finally block
                // still closes the cursor.
                _item = CardInfo2(
                    _tmpServiceId!!, _tmpSize, _tmpName,
                    _tmpPreview, _tmpDarkPreview, _tmpDesc, _tmpOrderInGroup, _tmpPackageName,
                    _tmpComponentName, _tmpCategory, _tmpDisplayArea, _tmpLoadingIcon,
                    _tmpLoadingBgIcon, _tmpDefaultSubscribed, _tmpCanSubscribed,
                    _tmpMinHostVersion, _tmpTimestamp, _tmpLoadFailImage, _tmpLoadFailDp,
                    _tmpSkeletonDarkImage, _tmpSkeletonImage, _tmpSettingUrl,
                    _tmpSettingUrlFluid, _tmpGroup
                )
                // 将成功得到的 CardInfo 加入到 _resultSet 中
                _resultSet.add(_item)
            }
        } finally {
            _cursor.close()
            _statement.release()
        }
        return _resultSet
    }

    /**
     * Binds serviceId as the first argument of the shared delete statement and returns the count
     * from executeUpdateDelete. Binding happens before the transaction starts. The nested try
     * makes endTransaction run before the statement is released, and release runs whether or not
     * the delete succeeds.
     */
    override fun deleteCardsByServiceId(serviceId: String?): Int {
        database.assertNotSuspendingTransaction()
        val _stmt = deleteStatement.acquire()
        var _argIndex = 1
        if (serviceId == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, serviceId)
        }

        try {
            database.beginTransaction()
            try {
                val _result = _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                return _result
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteStatement.release(_stmt)
        }
    }

    /**
     * MAX over an empty table still returns one row that holds NULL. On an empty table moveToFirst
     * therefore succeeds and the value comes from getLong on that NULL, not from the 0 in the else
     * branch. Rows with timestamps 100 and 250 give 250.
     */
    override fun getLatestTimestamp(): Long {
        val _sql = "SELECT MAX(timestamp) FROM card_info"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        try {
            val _result: Long
            _result = if (_cursor.moveToFirst()) {
                _cursor.getLong(0)
            } else {
                0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * COUNT(*) always yields one row, so an empty table returns 0 from that row. The 0 fallback
     * only covers a cursor that has no row at all.
     */
    override fun getCardCount(): Int {
        val _sql = "SELECT COUNT(*) FROM card_info"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        try {
            val _result: Int
            _result = if (_cursor.moveToFirst()) {
                _cursor.getInt(0)
            } else {
                0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns an open cursor over card rows joined with their service_info row; the caller owns it
     * and must close it. serviceId and packageName are table-qualified because both tables have
     * those columns. Unqualified names such as groupTitle or serviceCategory resolve to whichever
     * table holds them.
     */
    override fun queryCardRows(): Cursor {
        // 从缓存中获取用于执行数据库操作的 statement
        val _sql = "SELECT card_info.serviceId, " +
            "        card_info.packageName, " +
            "        componentName, " +
            "        displayArea, " +
            "        name, " +
            "        `desc`, " +
            "        preview, " +
            "        size, " +
            "        groupTitle, " +
            "        serviceCategory, " +
            "        supportActiveUpdate, " +
            "        minActiveUpdateInterval " +
            "FROM card_info left join service_info on card_info.serviceId = service_info.serviceId " +
            "WHERE `serviceCategory` & ? = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        // 绑定第一个参数，绑定参数使用的是 1 开始的 index 而非 0
        var _argIndex = 1
        // Both placeholders get 4, so the filter reads serviceCategory & 4 = 4 and keeps rows with
        // that bit set: 6 passes (6 & 4 = 4), 3 fails (3 & 4 = 0). A card with no service_info row
        // has a NULL serviceCategory, the comparison yields NULL, and the card is left out despite
        // the left join.
        _statement.bindLong(
            _argIndex,
            4L
        )
        _argIndex = 2
        _statement.bindLong(
            _argIndex,
            4L
        )
        return database.query(_statement)
    }

    /**
     * Like queryCardRows, this returns an open cursor that the caller must close, but it selects a
     * wider set of display columns and filters on channelType instead of a category bit.
     */
    override fun queryAllCards(): Cursor {
        // 从缓存中获取用于执行数据库操作的 statement
        val _sql = "SELECT card_info.serviceId, " +
            "        card_info.packageName, " +
            "        componentName, " +
            "        groupTitle, " +
            "        groupIcon, " +
            "        preview, " +
            "        darkPreview, " +
            "        loadingIcon, " +
            "        loadingBgIcon, " +
            "        displayArea, " +
            "        size, " +
            "        name, " +
            "        `desc`, " +
            "        loadFailImage, " +
            "        loadFailDp, " +
            "        skeletonDarkImage, " +
            "        skeletonImage, " +
            "        settingUrl, " +
            "        supportActiveUpdate, " +
            "        minActiveUpdateInterval " +
            "FROM card_info left join service_info on card_info.serviceId = service_info.serviceId " +
            "WHERE `channelType` = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        // 绑定第一个参数，绑定参数使用的是 1 开始的 index 而非 0
        var _argIndex = 1
        // channelType is bound to 2. A card with no matching service_info row has a NULL
        // channelType and is excluded, so only cards with a service row come back.
        _statement.bindLong(_argIndex, 2L)
        return database.query(_statement)
    }

    /**
     * Runs a query built by the caller exactly as given, with no transaction assertion and no
     * argument handling. The caller supplies the SQL and its bindings and must close the cursor.
     */
    override fun queryCardsRaw(customQuery: SupportSQLiteQuery): Cursor {
        return database.query(customQuery)
    }
}
