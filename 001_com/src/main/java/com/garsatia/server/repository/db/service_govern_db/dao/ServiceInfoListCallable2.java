/*
 * Reads SeedlingCacheInfoById objects from a prepared Room query run on the database of an
 * ActionMappingDaoImpl and returns them in a list. Every column index is looked up by name up
 * front, each row is read into local values in constructor order, and the row id is assigned once
 * the object exists. Cleanup in finally closes the cursor and releases the query, which limits
 * each instance to one use.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.seedling.SeedlingCacheInfoById;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ServiceInfoListCallable2 implements Callable {
    public final ActionMappingDaoImpl dao;
    /**
     * Its result set must contain every column looked up in call, id included; call releases it at
     * the end.
     */
    public final RoomSQLiteQuery query;

    public ServiceInfoListCallable2(ActionMappingDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        ActionMappingDaoImpl actionMappingDaoImpl = this.dao;
        RoomDatabase roomDatabase = actionMappingDaoImpl.getDb();
        RoomSQLiteQuery query = this.query;
        // Passing false means the result is not copied into a separate cursor, so reading happens
        // on the live cursor that finally closes.
        Cursor cursor = DBUtil.query(roomDatabase, query, false);
        try {
            // Lookups happen once, outside the loop; getColumnIndexOrThrow raises
            // IllegalArgumentException for a missing name, so the query fails up front unless all
            // 21 columns are present.
            int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int domainIndex = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
            int actionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action");
            int supportEntryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supportEntry");
            int supportSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supportSize");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int platformVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "platformVersion");
            int hostNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hostName");
            int hostComponentNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hostComponentName");
            int minHostVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "minHostVersion");
            int cardIdsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cardIds");
            int singleActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "singleAction");
            int seedlingTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "seedlingType");
            // use_template, brand_name and brand_code are snake_case unlike the other names, so
            // the SQL has to return them spelled exactly this way.
            int useTemplateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "use_template");
            int validTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "validTime");
            int brandNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand_name");
            int brandCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand_code");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // Capacity equals the row count: 2 rows give 2 entries, and an empty result gives an
            // empty list rather than null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // The cursor begins before row one, so moveToNext advances to each row and returns
            // false once the rows are exhausted.
            while (cursor.moveToNext()) {
                // String columns test isNull first so SQL NULL is returned as Java null.
                String serviceId = cursor.isNull(serviceIdIndex) ? null : cursor.getString(serviceIdIndex);
                // Numeric columns are read straight into primitives without a null test.
                long versionCode = cursor.getLong(versionCodeIndex);
                String url = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                String domain = cursor.isNull(domainIndex) ? null : cursor.getString(domainIndex);
                String action = cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex);
                int supportEntry = cursor.getInt(supportEntryIndex);
                String supportSize = cursor.isNull(supportSizeIndex) ? null : cursor.getString(supportSizeIndex);
                int type = cursor.getInt(typeIndex);
                long platformVersion = cursor.getLong(platformVersionIndex);
                String hostName = cursor.isNull(hostNameIndex) ? null : cursor.getString(hostNameIndex);
                String hostComponentName = cursor.isNull(hostComponentNameIndex) ? null : cursor.getString(hostComponentNameIndex);
                long minHostVersion = cursor.getLong(minHostVersionIndex);
                int cardIds = cursor.getInt(cardIdsIndex);
                String singleAction = cursor.isNull(singleActionIndex) ? null : cursor.getString(singleActionIndex);
                String seedlingType = cursor.isNull(seedlingTypeIndex) ? null : cursor.getString(seedlingTypeIndex);
                String useTemplate = cursor.isNull(useTemplateIndex) ? null : cursor.getString(useTemplateIndex);
                long validTime = cursor.getLong(validTimeIndex);
                String brandName = cursor.isNull(brandNameIndex) ? null : cursor.getString(brandNameIndex);
                String brandCode = cursor.isNull(brandCodeIndex) ? null : cursor.getString(brandCodeIndex);
                // Constructor arguments are positional; the local reads above are already in the
                // order it expects.
                SeedlingCacheInfoById seedlingCacheInfoById = new SeedlingCacheInfoById(serviceId, versionCode, url, name, domain, action, supportEntry, supportSize, type, platformVersion, hostName, hostComponentName, minHostVersion, cardIds, singleAction, seedlingType, useTemplate, validTime, brandName, brandCode);
                // The constructor takes no id, so the id is set on the object afterwards.
                seedlingCacheInfoById.id = cursor.getLong(idIndex);
                arrayList.add(seedlingCacheInfoById);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
