/*
 * Supplies open IDs to the log SDK. getGuid yields null, while getOuid and getDuid each ask
 * OpenIdHelper with a numeric code and the matching ID name.
 */
package com.oplus.nearx.track.internal.log;

import android.content.Context;

import com.heytap.log.Settings;

import openid.OpenIdHelper;

public final class OpenIdProvider implements Settings.IOpenIdProvider {
    public final LogManager logManager;

    public OpenIdProvider(LogManager logManager) {
        this.logManager = logManager;
    }

    @Override // com.heytap.log.Settings.IOpenIdProvider
    public final String getGuid() {
        // No GUID is provided, so the SDK receives null here.
        return null;
    }

    @Override // com.heytap.log.Settings.IOpenIdProvider
    public final String getOuid() {
        Context context = logManager.context;
        return OpenIdHelper.getId(8, "OUID");
    }

    @Override // com.heytap.log.Settings.IOpenIdProvider
    public final String getDuid() {
        Context context = logManager.context;
        return OpenIdHelper.getId(4, "DUID");
    }
}
