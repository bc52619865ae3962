/*
 * Runs a caller-built query whose rows carry intent cache columns next to service cache columns,
 * and groups the rows into a map from each ActionInfo to its list of SeedlingCacheInfo.
 * SeedlingCacheInfoDaoImpl supplies the database through its __db field. call() executes the query
 * once and releases the statement in its finally block, so an instance should not be called twice.
 * The LinkedHashMap keeps keys in the order they first appear in the cursor.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.seedling.ActionInfo;
import app.seedling.SeedlingCacheInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;

public final class IntentCacheMapLoader implements Callable<Map<ActionInfo, List<SeedlingCacheInfo>>> {
    /**
     * Source of the database that the query runs against.
     */
    public final SeedlingCacheInfoDaoImpl dao;
    /**
     * Prepared query owned by this loader, released once call() finishes.
     */
    public final RoomSQLiteQuery statement;

    public IntentCacheMapLoader(SeedlingCacheInfoDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Map<ActionInfo, List<SeedlingCacheInfo>> call() throws Exception {
        // The false flag leaves the cursor uncopied, so it reads the live result and must be
        // closed below.
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false);
        try {
            // All 28 column indexes are resolved before any row is read, and getColumnIndexOrThrow
            // throws if the query selects any of them under a different name, so the query must
            // return every one of these columns.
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
            // Insertion order is kept, so the map lists actions in the order the cursor first
            // returns them.
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            while (cursor.moveToNext()) {
                String queryAction = cursor.isNull(queryActionIndex) ? null : cursor.getString(queryActionIndex);
                String queryDomain = cursor.isNull(queryDomainIndex) ? null : cursor.getString(queryDomainIndex);
                long createTime = cursor.getLong(createTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                long randomTime = cursor.getLong(randomTimeIndex);
                int source = cursor.getInt(sourceIndex);
                int passinglyRequestCount = cursor.getInt(passinglyRequestCountIndex);
                // Argument order must match the ActionInfo constructor, which differs from the
                // order of the bind positions only if that constructor changes.
                ActionInfo actionInfo = new ActionInfo(queryAction, queryDomain, createTime, updateTime, randomTime, source, passinglyRequestCount);
                // Rows whose ActionInfo keys are equal under its equals and hashCode add to one
                // shared list. Example: two rows with the same intent values but different
                // serviceId give one key holding two entries.
                if (!linkedHashMap.containsKey(actionInfo)) {
                    linkedHashMap.put(actionInfo, new ArrayList());
                }
                // a row without any service columns only registers its intent key
                if (!(cursor.isNull(serviceIdIndex) && cursor.isNull(versionCodeIndex) && cursor.isNull(urlIndex) && cursor.isNull(nameIndex) && cursor.isNull(domainIndex) && cursor.isNull(actionIndex) && cursor.isNull(supportEntryIndex) && cursor.isNull(supportSizeIndex) && cursor.isNull(typeIndex) && cursor.isNull(platformVersionIndex) && cursor.isNull(hostNameIndex) && cursor.isNull(hostComponentNameIndex) && cursor.isNull(minHostVersionIndex) && cursor.isNull(cardIdsIndex) && cursor.isNull(singleActionIndex) && cursor.isNull(seedlingTypeIndex) && cursor.isNull(useTemplateIndex) && cursor.isNull(remindControlIndex) && cursor.isNull(brandNameIndex) && cursor.isNull(brandCodeIndex) && cursor.isNull(idIndex))) {
                    // Only the string columns are null-checked; the numeric columns go straight to
                    // getLong or getInt. The argument order follows the SeedlingCacheInfo
                    // constructor, not the order of the index lookups.
                    SeedlingCacheInfo seedlingCacheInfo = new SeedlingCacheInfo(cursor.isNull(serviceIdIndex) ? null : cursor.getString(serviceIdIndex), cursor.getLong(versionCodeIndex), cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(domainIndex) ? null : cursor.getString(domainIndex), cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex), cursor.getInt(supportEntryIndex), cursor.isNull(supportSizeIndex) ? null : cursor.getString(supportSizeIndex), cursor.getInt(typeIndex), cursor.getLong(platformVersionIndex), cursor.isNull(hostNameIndex) ? null : cursor.getString(hostNameIndex), cursor.isNull(hostComponentNameIndex) ? null : cursor.getString(hostComponentNameIndex), cursor.getLong(minHostVersionIndex), cursor.getInt(cardIdsIndex), cursor.isNull(singleActionIndex) ? null : cursor.getString(singleActionIndex), cursor.isNull(seedlingTypeIndex) ? null : cursor.getString(seedlingTypeIndex), cursor.isNull(useTemplateIndex) ? null : cursor.getString(useTemplateIndex), cursor.getInt(remindControlIndex), cursor.isNull(brandNameIndex) ? null : cursor.getString(brandNameIndex), cursor.isNull(brandCodeIndex) ? null : cursor.getString(brandCodeIndex));
                    // The id column is read back as the usage count, which pairs with
                    // ServiceCacheInsertionAdapter writing getUsageCount into id.
                    seedlingCacheInfo.setUsageCount(cursor.getLong(idIndex));
                    ((List) linkedHashMap.get(actionInfo)).add(seedlingCacheInfo);
                }
            }
            // An empty cursor yields an empty map, not null, and an action with no service rows
            // maps to an empty list.
            return linkedHashMap;
        } finally {
            // Runs even when a column lookup throws, so the cursor is closed and the pooled
            // statement is handed back on every path.
            cursor.close();
            this.statement.release();
        }
    }
}
