/*
 * Builds the config object by decoding the raw asset bytes as UTF-8 JSON and parsing them with
 * JsonCodec's Gson into the class given as the subclass's type argument.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;
import android.util.Log;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;
import com.oplus.omes.ssdk.desen.util.JsonCodec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public abstract class AbstractJsonPropertiesConfigLoader<T> extends AbstractConfigLoader<T> implements ConfigLoader<T>{

    public AbstractJsonPropertiesConfigLoader(Context context){
        super(context);
    }

    @Override
    public T getConfigData() {
        try {
            byte[] configData = getRawFileData();
            // An empty asset is rejected before any parsing.
            if (configData == null || configData.length == 0) {
                throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR, this.getConfigFileName() + " load error");
            }
            String jsonStr = new String(configData, StandardCharsets.UTF_8);
            this.getConfigFileName();
            // The target class comes from the runtime class's direct generic superclass, so it
            // resolves only when a subclass extends this type with a concrete class, as
            // DesenEnginePropertiesConfigLoader does with DesenEngineConfig.
            Type genericSuperclass = this.getClass().getGenericSuperclass();
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            Class<T> configDataClass = (Class<T>) parameterizedType.getActualTypeArguments()[0];
            return JsonCodec.gson.fromJson(jsonStr, configDataClass);
        } catch (Exception e) {
            String configFileName = this.getConfigFileName();
            e.getMessage();
            String msg = "file: " + configFileName + " read error, msg: ";
            Log.e("pcc-desen-sdk", ConfigUtils.stackTraceToString(e));
            throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR, msg);
        }
    }
}
