/*
 * Asks a content provider which upk package a service should use and turns the first row returned
 * into an UpkInfo. The service id goes into the URI path and the optional version into a query
 * parameter. The id is also hashed with SHA-256 into the result. A missing row, an empty uri or
 * any runtime failure while reading gives null.
 */
package com.garsatia.server.content.upkmanage.protocol;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garsatia.server.content.upkmanage.entity.UpkInfo;
import com.garsatia.server.content.utils.UriUtils;
import com.oplus.ums.common.utils.DigestUtils;

public final class UpkUris {
    public static final Uri UPK_URI = Uri.parse("content://com.oplus.garsatia.ums.statictis/upk");

    /**
     * The upk that the card service offers for a service (at the given version, or the one it
     * decided), read from its provider's [uri, version, hash] row; null when it offers none.
     */
    public UpkInfo queryUpkInfo(Context context, String serviceId, Long version) {
        Uri.Builder builder = UPK_URI.buildUpon().appendPath(serviceId);
        // With no version given, the provider chooses the version itself.
        if (version != null) {
            builder.appendQueryParameter("version", String.valueOf(version));
        }
        Uri uri = UriUtils.INSTANCE.convert(builder.build());
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor or an empty result means the provider offers no upk.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String upkUri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            if (upkUri == null || upkUri.isEmpty()) {
                return null;
            }
            UpkInfo info = new UpkInfo();
            info.setServiceId(serviceId);
            info.setHashServiceId(DigestUtils.sha256(serviceId));
            // The version is parsed as a double and then truncated, so "3.0" reads as 3; a
            // non-numeric value throws NumberFormatException, which the catch below turns into
            // null.
            info.setVersionCode((int) Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("version"))));
            info.setUpkHash(cursor.getString(cursor.getColumnIndexOrThrow("hash")));
            info.setUri(Uri.parse(upkUri));
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
