/*
 * Forwards record count changes through the shared TrackRecordAdapter. Each call lazily creates
 * that adapter from GlobalConfigHelper.context and its package name, packs appId, dataType and
 * uploadType into ContentValues, and sends them with the adapter's client to the count or reset
 * URI.
 */
package com.oplus.nearx.track.internal.record;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper;
import com.oplus.nearx.track.internal.storage.data.adapter.TrackRecordAdapter;

public final class DbRecordStore implements RecordStore {
    public DbRecordStore() {
    }

    @Override // com.oplus.nearx.track.internal.record.RecordStore
    public final int addCount(int dataType, int uploadType, int insertSize, long appId) {
        // GlobalConfigHelper.context must already be set; a null context fails at getPackageName.
        Context context = GlobalConfigHelper.context;
        String packageName = context.getPackageName();
        if (TrackRecordAdapter.instance == null) {
            TrackRecordAdapter.instance = new TrackRecordAdapter(context, packageName);
        }
        TrackRecordAdapter adapter = TrackRecordAdapter.instance;
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", Long.valueOf(appId));
        contentValues.put("dataType", Integer.valueOf(dataType));
        contentValues.put("uploadType", Integer.valueOf(uploadType));
        contentValues.put("insertSize", Integer.valueOf(insertSize));
        // The returned count is the client's reply to the count URI, not a local tally.
        return adapter.client.send(adapter.uris.countUri, contentValues);
    }

    @Override // com.oplus.nearx.track.internal.record.RecordStore
    public final void resetCount(int dataType, int uploadType, long appId) {
        Context context = GlobalConfigHelper.context;
        String packageName = context.getPackageName();
        if (TrackRecordAdapter.instance == null) {
            TrackRecordAdapter.instance = new TrackRecordAdapter(context, packageName);
        }
        TrackRecordAdapter adapter = TrackRecordAdapter.instance;
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", Long.valueOf(appId));
        contentValues.put("dataType", Integer.valueOf(dataType));
        contentValues.put("uploadType", Integer.valueOf(uploadType));
        // The reply is discarded, and the reset payload carries no insertSize.
        adapter.client.send(adapter.uris.resetUri, contentValues);
    }
}
