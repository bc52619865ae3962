/*
 * Base for loaders that produce a raw configuration byte array: subclasses supply loadData and
 * loadConfig stores a usable result in data.
 */
package com.oplus.omes.pcc.ssdk.config;

import android.content.Context;
import android.util.Log;

import com.oplus.omes.pcc.ssdk.exception.DMaskException;

public abstract class ByteConfigLoader {
    public final Context context;
    public byte[] data = null;

    public ByteConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * 加载配置
     *
     * @return true 如果加载成功
     */
    public final boolean loadConfig() {
        try {
            byte[] newData = loadData();
            // Null or empty results count as failure and leave any earlier data untouched. Only
            // DMaskException is caught, so unchecked exceptions from loadData propagate.
            if (null == newData || newData.length == 0) {
                return false;
            }
            this.data = newData;
            return true;
        } catch (DMaskException e) {
            Log.e("pcc-sdk", e.getMessage());
            return false;
        }
    }

    /**
     * Load config data
     *
     * @return Config data
     * @throws DMaskException 加载异常,异常信息会输出
     */
    public abstract byte[] loadData() throws DMaskException;
}
