/*
 * Implements UpkDao over a Room database with fixed SQL on the UpkEntity table, mapping its
 * sixteen columns to and from UpkEntity getters and setters. Every write path is built once in the
 * constructor as an adapter or shared statement; each write method binds its arguments, runs the
 * SQL inside a transaction and then releases the statement in a finally block. The single-row
 * finders bind a pooled RoomSQLiteQuery, copy at most the first cursor row into a new entity, and
 * return null when nothing matches, while findAll returns the observable from
 * CoroutinesRoom.createFlow, which reruns the query when the table changes. The need_delete column
 * drives removal: markNeedDelete sets it to 1, getNeedDeleteDirectoryPaths reads the paths of
 * those rows, and deleteNeedDeleted removes them, so the paths must be read before the delete.
 */
package app.upk.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import com.garsatia.server.content.upkmanage.entity.UpkEntity;

import sqlite.DeviceCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import flow.DeferredActionCallback;

public final class UpkDaoImpl implements UpkDao {
    /**
     * Database that every adapter and shared statement below is bound to; all transactions opened
     * by this class begin and end on it.
     */
    private final RoomDatabase __db;

    /**
     * Supplies and binds the INSERT OR REPLACE that insert runs; built once and reused for every
     * call.
     */
    private final EntityInsertionAdapter<UpkEntity> __insertionAdapterOfUpkEntity;

    /**
     * Removes a single row chosen only by the entity's _id; no other field of the entity takes
     * part.
     */
    private final EntityDeletionOrUpdateAdapter<UpkEntity> __deletionAdapterOfUpkEntity;

    /**
     * Rewrites all sixteen columns of the row whose _id equals the entity's id; this is what
     * update runs.
     */
    private final EntityDeletionOrUpdateAdapter<UpkEntity> __updateAdapterOfUpkEntity;

    /**
     * Each SharedSQLiteStatement field holds one compiled statement that acquire hands out and
     * release returns, so repeated calls reuse it rather than compiling the SQL again.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLabel;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Backs deleteByServiceId and matches on service_id alone, so every version stored for that
     * service goes at once.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByServiceId;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    /**
     * Backs markNeedDelete: sets need_delete to 1 on the rows with one service id and one version
     * code, without removing them.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkNeedDelete;

    /**
     * Backs deleteNeedDeleted: removes every row whose need_delete is 1.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteNeedDeleted;

    /**
     * Matches the same service id and version pair as the mark statement but deletes the rows
     * right away instead of flagging them.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByServiceIdAndVersion;

    /**
     * Only SQL text and binding rules are set up here; each createQuery supplies its SQL when a
     * statement is first needed, so constructing this object runs nothing against the database.
     */
    public UpkDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUpkEntity = new EntityInsertionAdapter<UpkEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL in place of an id of 0, leaving _id for the database to
                // assign; any other id is written as given, and OR REPLACE then overwrites a row
                // already holding that key instead of failing.
                return "INSERT OR REPLACE INTO `UpkEntity` (`_id`,`service_id`,`hashed_service_id`,`package_name`,`label`,`icons`,`version_code`,`version_name`,`files_directory_path`,`last_launch_time`,`click_json_string`,`host_package_name`,`host_component_name`,`install_time`,`use_template`,`need_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(DeviceCheck statement, UpkEntity value) {
                // Bind positions 1 to 16 follow the column order in createQuery; moving a column
                // in one place but not the other would write values into the wrong columns.
                statement.bindLong(1, value.getId());
                // Each string field is checked and bound as SQL NULL when absent, while the
                // numeric fields such as id, version code and the two times are bound directly
                // with bindLong.
                if (value.getServiceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getServiceId());
                }
                if (value.getHashServiceId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getHashServiceId());
                }
                if (value.getPackageName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getPackageName());
                }
                if (value.getLabel() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLabel());
                }
                if (value.getIcons() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getIcons());
                }
                // The int version code is widened to a long for binding; reads convert it back
                // with getInt.
                statement.bindLong(7, value.getVersionCode());
                if (value.getVersionName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getVersionName());
                }
                if (value.getFilesDirectoryPath() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getFilesDirectoryPath());
                }
                statement.bindLong(10, value.getLastLaunchTime());
                if (value.getClickJsonString() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getClickJsonString());
                }
                if (value.getHostPackageName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getHostPackageName());
                }
                if (value.getHostComponentName() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getHostComponentName());
                }
                statement.bindLong(14, value.getInstallTime());
                statement.bindLong(15, value.getUseTemplate());
                // need_delete is stored as an integer: markNeedDelete sets 1 for rows queued for
                // removal, and findPendingByServiceId looks for -1.
                statement.bindLong(16, value.getNeedDelete());
            }
        };
        this.__deletionAdapterOfUpkEntity = new EntityDeletionOrUpdateAdapter<UpkEntity>(__db) {
            @Override
            public String createQuery() {
                // Matches on the primary key only, so an entity whose id is not in the table
                // deletes nothing.
                return "DELETE FROM `UpkEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(DeviceCheck statement, UpkEntity value) {
                statement.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfUpkEntity = new EntityDeletionOrUpdateAdapter<UpkEntity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation stop this statement with an error, which
                // update's transaction then rolls back; the WHERE uses the entity's current id, so
                // the row must already exist for anything to change.
                return "UPDATE OR ABORT `UpkEntity` SET `_id` = ?,`service_id` = ?,`hashed_service_id` = ?,`package_name` = ?,`label` = ?,`icons` = ?,`version_code` = ?,`version_name` = ?,`files_directory_path` = ?,`last_launch_time` = ?,`click_json_string` = ?,`host_package_name` = ?,`host_component_name` = ?,`install_time` = ?,`use_template` = ?,`need_delete` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(DeviceCheck statement, UpkEntity value) {
                // Positions 1 to 16 set the columns in createQuery order; position 1 rewrites _id
                // with the same value it is matched by.
                statement.bindLong(1, value.getId());
                if (value.getServiceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getServiceId());
                }
                if (value.getHashServiceId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getHashServiceId());
                }
                if (value.getPackageName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getPackageName());
                }
                if (value.getLabel() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLabel());
                }
                if (value.getIcons() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getIcons());
                }
                statement.bindLong(7, value.getVersionCode());
                if (value.getVersionName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getVersionName());
                }
                if (value.getFilesDirectoryPath() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getFilesDirectoryPath());
                }
                statement.bindLong(10, value.getLastLaunchTime());
                if (value.getClickJsonString() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getClickJsonString());
                }
                if (value.getHostPackageName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getHostPackageName());
                }
                if (value.getHostComponentName() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getHostComponentName());
                }
                statement.bindLong(14, value.getInstallTime());
                statement.bindLong(15, value.getUseTemplate());
                statement.bindLong(16, value.getNeedDelete());
                // Position 17 fills the WHERE clause with the same id as position 1, so the
                // matched row keeps its primary key.
                statement.bindLong(17, value.getId());
            }
        };
        this.__preparedStmtOfUpdateLabel = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches by package_name rather than _id, so every row sharing that package
                // receives the new label.
                final String _query = "UPDATE UpkEntity SET label = ? WHERE package_name = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause and empties the whole table.
                final String _query = "delete from UpkEntity";
                return _query;
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes one row by primary key using a bare id rather than an entity.
                final String _query = "delete from UpkEntity where _id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByServiceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Bound by deleteByServiceId with its single argument at position 1.
                final String _query = "delete from UpkEntity where service_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row that carries the given package name, whatever its service id
                // or version.
                final String _query = "delete from UpkEntity where package_name = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkNeedDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Flags rows without removing them, so their directory paths stay readable through
                // getNeedDeleteDirectoryPaths until deleteNeedDeleted runs.
                final String _query = "update UpkEntity set need_delete = 1 where service_id = (?) and version_code = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteNeedDeleted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes only rows flagged with 1; rows holding -1 or any other value remain.
                final String _query = "delete from UpkEntity where need_delete = 1";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByServiceIdAndVersion = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The two parenthesised placeholders are bound in order: service id first, then
                // version code.
                final String _query = "delete from UpkEntity where service_id = (?) and version_code = (?)";
                return _query;
            }
        };
    }

    /**
     * Writes one entity in its own transaction, replacing any existing row with the same nonzero
     * id.
     */
    @Override
    public void insert(final UpkEntity application) {
        // Room's guard that throws if this blocking call is made from within a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Because of OR REPLACE, calling insert twice with one nonzero id leaves a single row
            // holding the second call's values.
            __insertionAdapterOfUpkEntity.insert(application);
            // Marking success before endTransaction is what commits; if the insert throws,
            // endTransaction runs without it and the write is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final UpkEntity application) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the UPDATE; its affected-row count is discarded, so
            // updating an entity whose id is absent changes nothing and reports no error.
            __updateAdapterOfUpkEntity.handle(application);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns how many rows were removed: 0 when no row has that service id, or for example 2 when
     * two versions of it were stored.
     */
    @Override
    public int deleteByServiceId(final String serviceId) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction opens, and released in
        // finally after it ends, so the next caller can reuse it even when the delete throws.
        final DeviceCheck _stmt = __preparedStmtOfDeleteByServiceId.acquire();
        int _argIndex = 1;
        // A null service id binds SQL NULL, and service_id = NULL is never true in SQL, so the
        // call deletes nothing and returns 0.
        if (serviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serviceId);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows the DELETE affected, which becomes
            // this method's result once the transaction is marked successful.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByServiceId.release(_stmt);
        }
    }

    /**
     * Returns an observable list of every row rather than a snapshot; the query runs when the
     * result is collected and again after each change to the table, not inside this call.
     */
    @Override
    public DeferredActionCallback<List<UpkEntity>> findAll() {
        final String _sql = "SELECT * FROM UpkEntity";
        // Acquired once with zero arguments and shared by every rerun of the callable below, so it
        // is released in that callable's finalize rather than after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table-name array tells Room's invalidation tracker to rerun call whenever UpkEntity
        // changes; false means the query is not wrapped in a transaction.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"UpkEntity"}, new Callable<List<UpkEntity>>() {
            @Override
            public List<UpkEntity> call() {
                // false asks Room not to copy the cursor into memory and null passes no
                // cancellation signal; each run opens a fresh cursor and closes it in finally.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name once per run; a missing column throws
                    // here instead of letting a value be read from the wrong index.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfHashServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_service_id");
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
                    final int _cursorIndexOfIcons = CursorUtil.getColumnIndexOrThrow(_cursor, "icons");
                    final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
                    final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
                    final int _cursorIndexOfFilesDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "files_directory_path");
                    final int _cursorIndexOfLastLaunchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_time");
                    final int _cursorIndexOfClickJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "click_json_string");
                    final int _cursorIndexOfHostPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_package_name");
                    final int _cursorIndexOfHostComponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_component_name");
                    final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "install_time");
                    final int _cursorIndexOfUseTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "use_template");
                    final int _cursorIndexOfNeedDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "need_delete");
                    // The list is presized to the cursor's row count; an empty table yields an
                    // empty list, never null.
                    final List<UpkEntity> _result = new ArrayList<UpkEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UpkEntity _item;
                        _item = new UpkEntity();
                        final long _tmpId;
                        // Integer and long columns are read without a null check, while each
                        // string column below maps SQL NULL to a Java null.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpServiceId;
                        if (_cursor.isNull(_cursorIndexOfServiceId)) {
                            _tmpServiceId = null;
                        } else {
                            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                        }
                        _item.setServiceId(_tmpServiceId);
                        final String _tmpHashServiceId;
                        if (_cursor.isNull(_cursorIndexOfHashServiceId)) {
                            _tmpHashServiceId = null;
                        } else {
                            _tmpHashServiceId = _cursor.getString(_cursorIndexOfHashServiceId);
                        }
                        _item.setHashServiceId(_tmpHashServiceId);
                        final String _tmpPackageName;
                        if (_cursor.isNull(_cursorIndexOfPackageName)) {
                            _tmpPackageName = null;
                        } else {
                            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        }
                        _item.setPackageName(_tmpPackageName);
                        final String _tmpLabel;
                        if (_cursor.isNull(_cursorIndexOfLabel)) {
                            _tmpLabel = null;
                        } else {
                            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                        }
                        _item.setLabel(_tmpLabel);
                        final String _tmpIcons;
                        if (_cursor.isNull(_cursorIndexOfIcons)) {
                            _tmpIcons = null;
                        } else {
                            _tmpIcons = _cursor.getString(_cursorIndexOfIcons);
                        }
                        _item.setIcons(_tmpIcons);
                        final int _tmpVersionCode;
                        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                        _item.setVersionCode(_tmpVersionCode);
                        final String _tmpVersionName;
                        if (_cursor.isNull(_cursorIndexOfVersionName)) {
                            _tmpVersionName = null;
                        } else {
                            _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                        }
                        _item.setVersionName(_tmpVersionName);
                        final String _tmpFilesDirectoryPath;
                        if (_cursor.isNull(_cursorIndexOfFilesDirectoryPath)) {
                            _tmpFilesDirectoryPath = null;
                        } else {
                            _tmpFilesDirectoryPath = _cursor.getString(_cursorIndexOfFilesDirectoryPath);
                        }
                        _item.setFilesDirectoryPath(_tmpFilesDirectoryPath);
                        final long _tmpLastLaunchTime;
                        _tmpLastLaunchTime = _cursor.getLong(_cursorIndexOfLastLaunchTime);
                        _item.setLastLaunchTime(_tmpLastLaunchTime);
                        final String _tmpClickJsonString;
                        if (_cursor.isNull(_cursorIndexOfClickJsonString)) {
                            _tmpClickJsonString = null;
                        } else {
                            _tmpClickJsonString = _cursor.getString(_cursorIndexOfClickJsonString);
                        }
                        _item.setClickJsonString(_tmpClickJsonString);
                        final String _tmpHostPackageName;
                        if (_cursor.isNull(_cursorIndexOfHostPackageName)) {
                            _tmpHostPackageName = null;
                        } else {
                            _tmpHostPackageName = _cursor.getString(_cursorIndexOfHostPackageName);
                        }
                        _item.setHostPackageName(_tmpHostPackageName);
                        final String _tmpHostComponentName;
                        if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
                            _tmpHostComponentName = null;
                        } else {
                            _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName);
                        }
                        _item.setHostComponentName(_tmpHostComponentName);
                        final long _tmpInstallTime;
                        _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                        _item.setInstallTime(_tmpInstallTime);
                        final int _tmpUseTemplate;
                        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate);
                        _item.setUseTemplate(_tmpUseTemplate);
                        final int _tmpNeedDelete;
                        _tmpNeedDelete = _cursor.getInt(_cursorIndexOfNeedDelete);
                        _item.setNeedDelete(_tmpNeedDelete);
                        // Rows are added in cursor order; the query has no ORDER BY, so that order
                        // is whatever the database returns.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query once the callable is garbage collected, since the flow
                // may keep rerunning it until then.
                _statement.release();
            }
        });
    }

    /**
     * Looks up one version of one service and returns the stored entity, or null when the pair is
     * absent.
     */
    @Override
    public UpkEntity findByServiceIdAndVersion(final String serviceId, final int versionCode) {
        final String _sql = "select *from UpkEntity where service_id = (?) and version_code = (?)";
        // The 2 is the number of ? placeholders; both are bound before the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // service_id = NULL never matches, so a null service id always makes this method return
        // null.
        if (serviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serviceId);
        }
        _argIndex = 2;
        // For example ("svc", 3) matches only rows stored as version 3 of svc.
        _statement.bindLong(_argIndex, versionCode);
        // The guard runs after binding but before the cursor opens, so a misuse throws before any
        // database access.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
            final int _cursorIndexOfHashServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_service_id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfIcons = CursorUtil.getColumnIndexOrThrow(_cursor, "icons");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfFilesDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "files_directory_path");
            final int _cursorIndexOfLastLaunchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_time");
            final int _cursorIndexOfClickJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "click_json_string");
            final int _cursorIndexOfHostPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_package_name");
            final int _cursorIndexOfHostComponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_component_name");
            final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "install_time");
            final int _cursorIndexOfUseTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "use_template");
            final int _cursorIndexOfNeedDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "need_delete");
            final UpkEntity _result;
            // Only the first row is read; with no ORDER BY, which row is returned when the pair
            // appears more than once is not fixed by the query.
            if (_cursor.moveToFirst()) {
                _result = new UpkEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpServiceId;
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null;
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                }
                _result.setServiceId(_tmpServiceId);
                final String _tmpHashServiceId;
                if (_cursor.isNull(_cursorIndexOfHashServiceId)) {
                    _tmpHashServiceId = null;
                } else {
                    _tmpHashServiceId = _cursor.getString(_cursorIndexOfHashServiceId);
                }
                _result.setHashServiceId(_tmpHashServiceId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _result.setPackageName(_tmpPackageName);
                final String _tmpLabel;
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _tmpLabel = null;
                } else {
                    _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                }
                _result.setLabel(_tmpLabel);
                final String _tmpIcons;
                if (_cursor.isNull(_cursorIndexOfIcons)) {
                    _tmpIcons = null;
                } else {
                    _tmpIcons = _cursor.getString(_cursorIndexOfIcons);
                }
                _result.setIcons(_tmpIcons);
                final int _tmpVersionCode;
                _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _result.setVersionCode(_tmpVersionCode);
                final String _tmpVersionName;
                if (_cursor.isNull(_cursorIndexOfVersionName)) {
                    _tmpVersionName = null;
                } else {
                    _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                }
                _result.setVersionName(_tmpVersionName);
                final String _tmpFilesDirectoryPath;
                if (_cursor.isNull(_cursorIndexOfFilesDirectoryPath)) {
                    _tmpFilesDirectoryPath = null;
                } else {
                    _tmpFilesDirectoryPath = _cursor.getString(_cursorIndexOfFilesDirectoryPath);
                }
                _result.setFilesDirectoryPath(_tmpFilesDirectoryPath);
                final long _tmpLastLaunchTime;
                _tmpLastLaunchTime = _cursor.getLong(_cursorIndexOfLastLaunchTime);
                _result.setLastLaunchTime(_tmpLastLaunchTime);
                final String _tmpClickJsonString;
                if (_cursor.isNull(_cursorIndexOfClickJsonString)) {
                    _tmpClickJsonString = null;
                } else {
                    _tmpClickJsonString = _cursor.getString(_cursorIndexOfClickJsonString);
                }
                _result.setClickJsonString(_tmpClickJsonString);
                final String _tmpHostPackageName;
                if (_cursor.isNull(_cursorIndexOfHostPackageName)) {
                    _tmpHostPackageName = null;
                } else {
                    _tmpHostPackageName = _cursor.getString(_cursorIndexOfHostPackageName);
                }
                _result.setHostPackageName(_tmpHostPackageName);
                final String _tmpHostComponentName;
                if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
                    _tmpHostComponentName = null;
                } else {
                    _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName);
                }
                _result.setHostComponentName(_tmpHostComponentName);
                final long _tmpInstallTime;
                _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                _result.setInstallTime(_tmpInstallTime);
                final int _tmpUseTemplate;
                _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate);
                _result.setUseTemplate(_tmpUseTemplate);
                final int _tmpNeedDelete;
                _tmpNeedDelete = _cursor.getInt(_cursorIndexOfNeedDelete);
                _result.setNeedDelete(_tmpNeedDelete);
            } else {
                // No matching row gives null rather than an empty entity, so callers must check
                // before use.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, and both happen even when
            // mapping a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Collects the files_directory_path of every row flagged by markNeedDelete, so two flagged
     * rows give a two-element list; call it before deleteNeedDeleted, which removes the rows these
     * paths come from.
     */
    @Override
    public List<String> getNeedDeleteDirectoryPaths() {
        final String _sql = "select files_directory_path from UpkEntity where need_delete = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Index 0 is the only selected column; a NULL path becomes a null list element
                // rather than being skipped, so callers may receive nulls.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Flags rows instead of deleting them; a null service id or a version that isn't stored flags
     * nothing and raises no error.
     */
    @Override
    public void markNeedDelete(final String serviceId, final int versionCode) {
        __db.assertNotSuspendingTransaction();
        final DeviceCheck _stmt = __preparedStmtOfMarkNeedDelete.acquire();
        int _argIndex = 1;
        if (serviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serviceId);
        }
        // Position 2 is the version code, so ("svc", 3) flags version 3 of svc and leaves version
        // 4 untouched.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, versionCode);
        __db.beginTransaction();
        try {
            // The affected-row count is ignored, so callers cannot tell from this method whether
            // anything was flagged.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkNeedDelete.release(_stmt);
        }
    }

    /**
     * Removes all flagged rows with one statement in one transaction; with none flagged it runs
     * and changes nothing.
     */
    @Override
    public void deleteNeedDeleted() {
        __db.assertNotSuspendingTransaction();
        final DeviceCheck _stmt = __preparedStmtOfDeleteNeedDeleted.acquire();
        // Unlike the other write methods, there is nothing to bind, so the transaction opens
        // straight after acquire.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNeedDeleted.release(_stmt);
        }
    }

    /**
     * Returns the first row whose host_package_name equals the argument, or null; a null argument
     * binds SQL NULL and matches nothing.
     */
    @Override
    public UpkEntity findByHostPackageName(final String hostPackageName) {
        final String _sql = "SELECT * FROM UpkEntity WHERE host_package_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hostPackageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostPackageName);
        }
        __db.assertNotSuspendingTransaction();
        // Runs synchronously on the calling thread, unlike findAll, so the caller chooses the
        // thread it blocks.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
            final int _cursorIndexOfHashServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_service_id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfIcons = CursorUtil.getColumnIndexOrThrow(_cursor, "icons");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfFilesDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "files_directory_path");
            final int _cursorIndexOfLastLaunchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_time");
            final int _cursorIndexOfClickJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "click_json_string");
            final int _cursorIndexOfHostPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_package_name");
            final int _cursorIndexOfHostComponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_component_name");
            final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "install_time");
            final int _cursorIndexOfUseTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "use_template");
            final int _cursorIndexOfNeedDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "need_delete");
            final UpkEntity _result;
            // Any further rows sharing this host package are ignored, since only the first cursor
            // row is mapped.
            if (_cursor.moveToFirst()) {
                _result = new UpkEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpServiceId;
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null;
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                }
                _result.setServiceId(_tmpServiceId);
                final String _tmpHashServiceId;
                if (_cursor.isNull(_cursorIndexOfHashServiceId)) {
                    _tmpHashServiceId = null;
                } else {
                    _tmpHashServiceId = _cursor.getString(_cursorIndexOfHashServiceId);
                }
                _result.setHashServiceId(_tmpHashServiceId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _result.setPackageName(_tmpPackageName);
                final String _tmpLabel;
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _tmpLabel = null;
                } else {
                    _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                }
                _result.setLabel(_tmpLabel);
                final String _tmpIcons;
                if (_cursor.isNull(_cursorIndexOfIcons)) {
                    _tmpIcons = null;
                } else {
                    _tmpIcons = _cursor.getString(_cursorIndexOfIcons);
                }
                _result.setIcons(_tmpIcons);
                final int _tmpVersionCode;
                _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _result.setVersionCode(_tmpVersionCode);
                final String _tmpVersionName;
                if (_cursor.isNull(_cursorIndexOfVersionName)) {
                    _tmpVersionName = null;
                } else {
                    _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                }
                _result.setVersionName(_tmpVersionName);
                final String _tmpFilesDirectoryPath;
                if (_cursor.isNull(_cursorIndexOfFilesDirectoryPath)) {
                    _tmpFilesDirectoryPath = null;
                } else {
                    _tmpFilesDirectoryPath = _cursor.getString(_cursorIndexOfFilesDirectoryPath);
                }
                _result.setFilesDirectoryPath(_tmpFilesDirectoryPath);
                final long _tmpLastLaunchTime;
                _tmpLastLaunchTime = _cursor.getLong(_cursorIndexOfLastLaunchTime);
                _result.setLastLaunchTime(_tmpLastLaunchTime);
                final String _tmpClickJsonString;
                if (_cursor.isNull(_cursorIndexOfClickJsonString)) {
                    _tmpClickJsonString = null;
                } else {
                    _tmpClickJsonString = _cursor.getString(_cursorIndexOfClickJsonString);
                }
                _result.setClickJsonString(_tmpClickJsonString);
                final String _tmpHostPackageName;
                if (_cursor.isNull(_cursorIndexOfHostPackageName)) {
                    _tmpHostPackageName = null;
                } else {
                    _tmpHostPackageName = _cursor.getString(_cursorIndexOfHostPackageName);
                }
                _result.setHostPackageName(_tmpHostPackageName);
                final String _tmpHostComponentName;
                if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
                    _tmpHostComponentName = null;
                } else {
                    _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName);
                }
                _result.setHostComponentName(_tmpHostComponentName);
                final long _tmpInstallTime;
                _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                _result.setInstallTime(_tmpInstallTime);
                final int _tmpUseTemplate;
                _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate);
                _result.setUseTemplate(_tmpUseTemplate);
                final int _tmpNeedDelete;
                _tmpNeedDelete = _cursor.getInt(_cursorIndexOfNeedDelete);
                _result.setNeedDelete(_tmpNeedDelete);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds a row of the service whose need_delete is -1, a value markNeedDelete never writes;
     * such rows are skipped by getNeedDeleteDirectoryPaths and deleteNeedDeleted, which match only
     * 1.
     */
    @Override
    public UpkEntity findPendingByServiceId(final String serviceId) {
        // Both conditions must hold, so a row of the service flagged with 1 is not returned here.
        final String _sql = "SELECT * FROM UpkEntity WHERE service_id = ? and need_delete = -1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serviceId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
            final int _cursorIndexOfHashServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_service_id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfIcons = CursorUtil.getColumnIndexOrThrow(_cursor, "icons");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfFilesDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "files_directory_path");
            final int _cursorIndexOfLastLaunchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_time");
            final int _cursorIndexOfClickJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "click_json_string");
            final int _cursorIndexOfHostPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_package_name");
            final int _cursorIndexOfHostComponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_component_name");
            final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "install_time");
            final int _cursorIndexOfUseTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "use_template");
            final int _cursorIndexOfNeedDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "need_delete");
            final UpkEntity _result;
            // At most one row is returned even if several versions of the service carry -1.
            if (_cursor.moveToFirst()) {
                _result = new UpkEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpServiceId;
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null;
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                }
                _result.setServiceId(_tmpServiceId);
                final String _tmpHashServiceId;
                if (_cursor.isNull(_cursorIndexOfHashServiceId)) {
                    _tmpHashServiceId = null;
                } else {
                    _tmpHashServiceId = _cursor.getString(_cursorIndexOfHashServiceId);
                }
                _result.setHashServiceId(_tmpHashServiceId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _result.setPackageName(_tmpPackageName);
                final String _tmpLabel;
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _tmpLabel = null;
                } else {
                    _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                }
                _result.setLabel(_tmpLabel);
                final String _tmpIcons;
                if (_cursor.isNull(_cursorIndexOfIcons)) {
                    _tmpIcons = null;
                } else {
                    _tmpIcons = _cursor.getString(_cursorIndexOfIcons);
                }
                _result.setIcons(_tmpIcons);
                final int _tmpVersionCode;
                _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _result.setVersionCode(_tmpVersionCode);
                final String _tmpVersionName;
                if (_cursor.isNull(_cursorIndexOfVersionName)) {
                    _tmpVersionName = null;
                } else {
                    _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                }
                _result.setVersionName(_tmpVersionName);
                final String _tmpFilesDirectoryPath;
                if (_cursor.isNull(_cursorIndexOfFilesDirectoryPath)) {
                    _tmpFilesDirectoryPath = null;
                } else {
                    _tmpFilesDirectoryPath = _cursor.getString(_cursorIndexOfFilesDirectoryPath);
                }
                _result.setFilesDirectoryPath(_tmpFilesDirectoryPath);
                final long _tmpLastLaunchTime;
                _tmpLastLaunchTime = _cursor.getLong(_cursorIndexOfLastLaunchTime);
                _result.setLastLaunchTime(_tmpLastLaunchTime);
                final String _tmpClickJsonString;
                if (_cursor.isNull(_cursorIndexOfClickJsonString)) {
                    _tmpClickJsonString = null;
                } else {
                    _tmpClickJsonString = _cursor.getString(_cursorIndexOfClickJsonString);
                }
                _result.setClickJsonString(_tmpClickJsonString);
                final String _tmpHostPackageName;
                if (_cursor.isNull(_cursorIndexOfHostPackageName)) {
                    _tmpHostPackageName = null;
                } else {
                    _tmpHostPackageName = _cursor.getString(_cursorIndexOfHostPackageName);
                }
                _result.setHostPackageName(_tmpHostPackageName);
                final String _tmpHostComponentName;
                if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
                    _tmpHostComponentName = null;
                } else {
                    _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName);
                }
                _result.setHostComponentName(_tmpHostComponentName);
                final long _tmpInstallTime;
                _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                _result.setInstallTime(_tmpInstallTime);
                final int _tmpUseTemplate;
                _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate);
                _result.setUseTemplate(_tmpUseTemplate);
                final int _tmpNeedDelete;
                _tmpNeedDelete = _cursor.getInt(_cursorIndexOfNeedDelete);
                _result.setNeedDelete(_tmpNeedDelete);
            } else {
                // null here means the service has no row marked -1, not that the service is
                // absent.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because every column maps straight to a string, int or long and needs
     * no type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
