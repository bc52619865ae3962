/*
 * Supplies the configuration bytes held by the CloudConfigManager singleton for this context; a
 * null or empty result makes loadConfig report failure.
 */
package com.oplus.omes.pcc.ssdk.config;

import android.content.Context;

import com.oplus.omes.pcc.ssdk.cloudconfig.CloudConfigManager;

public final class CloudConfigLoader extends ByteConfigLoader {

    public CloudConfigLoader(Context context) {
        super(context);
    }

    @Override
    public final byte[] loadData() {
        return CloudConfigManager.getInstance(context).getFileData();
    }
}
