/*
 * Runs a prepared Room query on the database held by an ActionMappingDaoImpl and turns each result
 * row into a SeedlingCacheInfoById, returning them as a list. Column positions are found by name
 * once, each row is read in constructor order, and the id is set afterwards. A finally block
 * closes the cursor and releases the query, so one call consumes it.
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

public final class ServiceInfoListCallable implements Callable {
    public final ActionMappingDaoImpl dao;
    /**
     * Must select every column named in call, including id; it is released when call finishes.
     */
    public final RoomSQLiteQuery query;

    public ServiceInfoListCallable(ActionMappingDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        ActionMappingDaoImpl actionMappingDaoImpl = this.dao;
        RoomDatabase roomDatabase = actionMappingDaoImpl.getDb();
        RoomSQLiteQuery query = this.query;
        // The false flag tells DBUtil not to copy the result into a detached cursor, so rows are
        // read from the live cursor that the finally block closes.
        Cursor cursor = DBUtil.query(roomDatabase, query, false);
        try {
            // Indices are resolved before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException for an absent name, so a query lacking any of these 21
            // columns fails before reading a row.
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
            // These three names are snake_case while the rest are camelCase, so the SQL has to
            // return them with exactly this spelling.
            int useTemplateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "use_template");
            int validTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "validTime");
            int brandNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand_name");
            int brandCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand_code");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // Sized to the row count: 3 rows give a list of 3 objects, and no rows give an empty
            // list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances and ends the
            // loop after the last row.
            while (cursor.moveToNext()) {
                // Text columns check isNull first, so a SQL NULL becomes a Java null.
                String serviceId = cursor.isNull(serviceIdIndex) ? null : cursor.getString(serviceIdIndex);
                // Numeric columns have no null check and are read straight into primitives.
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
                // Arguments are positional and follow the constructor's order, which the reads
                // above already match.
                SeedlingCacheInfoById seedlingCacheInfoById = new SeedlingCacheInfoById(serviceId, versionCode, url, name, domain, action, supportEntry, supportSize, type, platformVersion, hostName, hostComponentName, minHostVersion, cardIds, singleAction, seedlingType, useTemplate, validTime, brandName, brandCode);
                // id is not a constructor argument, so it is assigned after construction.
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
