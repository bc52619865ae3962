/*
 * Runs a prepared Room query and groups its flat result rows into a map from ActionInfo to a list
 * of SeedlingCacheInfo. Each row supplies seven columns that form the ActionInfo key. The
 * remaining columns, when not all null, become one SeedlingCacheInfo added under that key. Keys
 * keep the order of their first row, and a key whose rows hold no cache data maps to an empty
 * list. The cursor is closed and the query released when call ends, so an instance serves a single
 * call.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.seedling.ActionInfo;
import app.seedling.SeedlingCacheInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class ServiceMappingAltQuery implements Callable<Map<ActionInfo, List<SeedlingCacheInfo>>> {
    /**
     * The DAO whose __db field supplies the database the query runs on.
     */
    public final SeedlingCacheInfoDaoImpl db;
    /**
     * The query arrives with its arguments already bound; it is released in the finally block once
     * call finishes.
     */
    public final RoomSQLiteQuery query;

    public ServiceMappingAltQuery(SeedlingCacheInfoDaoImpl db, RoomSQLiteQuery query) {
        this.db = db;
        this.query = query;
    }

    @Override
    public final Map<ActionInfo, List<SeedlingCacheInfo>> call() throws Exception {
        RoomDatabase database = this.db.__db;
        RoomSQLiteQuery statement = this.query;
        // The query runs on the calling thread; the finally block below closes the cursor whether
        // reading succeeds or throws.
        Cursor cursor = DBUtil.query(database, statement, false);
        try {
            // Each lookup throws if the result has no column of that name. A query that drops or
            // renames any of these 28 columns therefore fails before any row is read.
            int queryActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "query_action");
            int queryDomainIndex = CursorUtil.getColumnIndexOrThrow(cursor, "query_domain");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            int randomTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "randomTime");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int passinglyRequestCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "passinglyRequestCount");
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
            int useTemplateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "use_template");
            int remindControlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remindControl");
            int brandNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand_name");
            int brandCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand_code");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // A LinkedHashMap keeps keys in the order their first row arrives, so the map follows
            // the row order of the cursor.
            Map<ActionInfo, List<SeedlingCacheInfo>> map = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                String queryAction = cursor.isNull(queryActionIndex) ? null : cursor.getString(queryActionIndex);
                String queryDomain = cursor.isNull(queryDomainIndex) ? null : cursor.getString(queryDomainIndex);
                // getLong and getInt return 0 for a NULL column, so the numeric key fields are
                // never null.
                long createTime = cursor.getLong(createTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                long randomTime = cursor.getLong(randomTimeIndex);
                int source = cursor.getInt(sourceIndex);
                int passinglyRequestCount = cursor.getInt(passinglyRequestCountIndex);
                // A new key is built for every row. Rows are merged only when ActionInfo's equals
                // and hashCode treat the keys as equal.
                ActionInfo actionInfo = new ActionInfo(queryAction, queryDomain, createTime, updateTime, randomTime, source, passinglyRequestCount);
                List<SeedlingCacheInfo> list = null;
                // Example: rows (A with X), (A with Y) and (B with all cache columns null) produce
                // {A=[X, Y], B=[]}, with A first.
                if (map.containsKey(actionInfo)) {
                    list = map.get(actionInfo);
                } else {
                    ArrayList arrayList = new ArrayList();
                    map.put(actionInfo, arrayList);
                    list = arrayList;
                }
                // A row whose joined columns are all null has no cache entry; only the key is kept.
                if (!(cursor.isNull(serviceIdIndex) && cursor.isNull(versionCodeIndex) && cursor.isNull(urlIndex) && cursor.isNull(nameIndex) && cursor.isNull(domainIndex) && cursor.isNull(actionIndex) && cursor.isNull(supportEntryIndex) && cursor.isNull(supportSizeIndex) && cursor.isNull(typeIndex) && cursor.isNull(platformVersionIndex) && cursor.isNull(hostNameIndex) && cursor.isNull(hostComponentNameIndex) && cursor.isNull(minHostVersionIndex) && cursor.isNull(cardIdsIndex) && cursor.isNull(singleActionIndex) && cursor.isNull(seedlingTypeIndex) && cursor.isNull(useTemplateIndex) && cursor.isNull(remindControlIndex) && cursor.isNull(brandNameIndex) && cursor.isNull(brandCodeIndex) && cursor.isNull(idIndex))) {
                    String serviceId = cursor.isNull(serviceIdIndex) ? null : cursor.getString(serviceIdIndex);
                    // Primitive cache columns are read without a null check, so once a row passes
                    // the all-null test, a NULL versionCode, supportEntry or similar value becomes
                    // 0.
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
                    int remindControl = cursor.getInt(remindControlIndex);
                    String brandName = cursor.isNull(brandNameIndex) ? null : cursor.getString(brandNameIndex);
                    // brand_code is read inline as the last argument. Several neighbouring
                    // arguments share a type, so a change in argument order would still compile
                    // but fill the wrong fields.
                    SeedlingCacheInfo seedlingCacheInfo = new SeedlingCacheInfo(serviceId, versionCode, url, name, domain, action, supportEntry, supportSize, type, platformVersion, hostName, hostComponentName, minHostVersion, cardIds, singleAction, seedlingType, useTemplate, remindControl, brandName, cursor.isNull(brandCodeIndex) ? null : cursor.getString(brandCodeIndex));
                    // id is not among the constructor arguments, so it is assigned afterwards;
                    // leaving this out would lose the row's id.
                    seedlingCacheInfo.id = cursor.getLong(idIndex);
                    list.add(seedlingCacheInfo);
                }
            }
            // An empty result gives an empty map, never null.
            return map;
        } finally {
            // The cursor is closed before the query is released; after release this instance's
            // query must not be run again.
            cursor.close();
            statement.release();
        }
    }
}
