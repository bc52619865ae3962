/*
 * Parses JSON text with Gson into an object of a caller-given reflective Type. When input is null
 * or empty, or parsing fails, it logs an error and returns null instead of throwing.
 */
package app.remoteviews;

import com.oplus.seedling.remoteviewsengine.common.log.RVELog;

import java.lang.reflect.Type;

import kotlin.jvm.JvmStatic;

import logging.LogHelper;

import com.google.gson.GsonBuilder;

/**
 * Gson解析
 */
public final class GsonUtil2 {
    private GsonUtil2() {
    }

    public static final GsonUtil2 INSTANCE = new GsonUtil2();

    @JvmStatic
    public static final <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            LogHelper.Logger2.error(RVELog.INSTANCE, "GsonUtil", "toBean" + " error, because jsonData is null", false, null, false, 0, false, null, 252, null);
            return null;
        }
        T bean = null;
        Throwable errorMsg = null;
        try {
            // A new Gson is built on every call; the cast to T is unchecked, so a type mismatch
            // shows up only where the caller uses the result.
            Object e = new GsonBuilder().create().fromJson(json, type);
            bean = (T) e;
        } catch (final Throwable bioTry) {
            errorMsg = bioTry;
        }
        if (errorMsg != null) {
            LogHelper.Logger2.error(RVELog.INSTANCE, "GsonUtil", "toBean error, jsonData:" + json + ", errorMsg:" + errorMsg.getMessage(), false, null, false, 0, false, null, 252, null);
        }
        return bean;
    }
}
