/*
 * Small SDK helpers: a numeric validity check, and JSON output that keeps null fields.
 */
package com.oplus.onet.mmsdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * SDK的工具类
 */
public final class SdkUtils {
    /**
     * 判断value值是否有效
     *
     * @param value 待判断值
     * @return 是够有效
     */
    public static final boolean isValidValue(long value){
        // Any value except 0 and 999999999 counts as valid, negatives included.
        if(value != 0 && value != 999999999) return true;
        else return false;
    }


    /**
     * SDK的GSON工具
     */
    public static String toJson2(Object object) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Null fields are written out, so a null name gives "name":null instead of being dropped.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.toJson(object);
    }



}
