/*
 * Base for config loaders that read one asset file, named by the subclass, whole into a byte
 * array; subclasses turn those bytes into T in getConfigData.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;

import java.io.InputStream;

public abstract class AbstractConfigLoader <T> implements ConfigLoader<T> {
    protected Context context;

    public AbstractConfigLoader(Context context){
        this.context = context;
    }

    public abstract String getConfigFileName();

    public byte[] getRawFileData() {
        String configFileName = getConfigFileName();
        AssetManager assetManager = context.getAssets();
        try (final InputStream configFile = assetManager.open(getConfigFileName());) {
            // available() sizes the buffer and a single read must fill it, so a short read becomes
            // a load error rather than truncated config.
            final byte[] configData = new byte[configFile.available()];
            final int readSize = configFile.read(configData);
            if (readSize != configData.length) {
                final String msg = String.format("configFile: %s load size error, readSize:%d, size:%d", getConfigFileName(), readSize, configData.length);
                Log.e("pcc-desen-sdk", msg);
                throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR,"read inner configure size error, read:" + readSize + ", available:" + configData.length);
            }
            return configData;
        } catch (Exception e) {
            // Failures from opening or reading the asset are rethrown as SYS_CONFIG_LOAD_ERROR
            // carrying the exception text; try-with-resources closes the stream either way.
            throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR,"read inner configure io failed:" + e);
        }
    }
}
