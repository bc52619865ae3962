/*
 * Chooses the configuration source and offers small string and collection helpers. createConfig
 * tries a fresh CloudConfigLoader, then an AssetConfigLoader, and returns the first one whose
 * loadConfig succeeds. Callers then read the chosen bytes from that loader's data field.
 */
package com.oplus.omes.pcc.ssdk.config;

import android.content.Context;
import android.util.Log;

import com.oplus.omes.pcc.ssdk.exception.DMaskException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

/**
 * 配置加载工具类
 */
public abstract class ConfigUtils {
    /**
     * 首选云端加载，如果失败加载内置配置
     *
     * @param context 上下文
     * @return ByteConfigLoader实例
     * @throws DMaskException 如果失败，则不会创建实例
     */
    public static ByteConfigLoader createConfig(Context context) throws DMaskException {
        ByteConfigLoader configLoader = new CloudConfigLoader(context);
        if (configLoader.loadConfig()) {
            Log.i("pcc-sdk", "Load config from cloud");
            return configLoader;
        }
        configLoader = new AssetConfigLoader(context);
        if (configLoader.loadConfig()) {
            Log.i("pcc-sdk", "Load config from assets");
            return configLoader;
        }
        // Reached only when both sources failed or returned empty data.
        throw new DMaskException("No Configuration Available");
    }

    /**
     * 异常堆栈转string
     *
     * @param e Exception
     * @return 异常堆栈字符串
     */
    public static String stackTraceToString(Exception e) {
        String msg;
        // If printing the trace fails, the outer catch falls back to the exception's toString
        // instead of the full trace.
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            try {
                e.printStackTrace(pw);
                msg = sw.getBuffer().toString();
            } finally {
                try {
                    pw.close();
                } catch (Exception ignored) {
                }

            }
        } catch (Exception e$) {
            msg = e.toString();
        }

        return msg;
    }

    public static String capitalize(String property) {
        // Upper-cases only the first character, e.g. "name" becomes "Name". An empty string throws
        // StringIndexOutOfBoundsException from substring(0, 1), and null throws
        // NullPointerException.
        return property.substring(0, 1).toUpperCase() + property.substring(1);
    }

    public static boolean isCollectionEmpty(Collection collection) {
        // Treats null the same as an empty collection; isListNotEmpty is its negation for lists.
        return null == collection || collection.isEmpty();
    }

    /**
     * 判断给定list 是否不为null 且长度大于0
     *
     * @param targetList 目标list
     * @return 判定结果 不为 null 且长度大于0 返回true
     *          否则返回 false
     */
    public static boolean isListNotEmpty(List targetList) {
        return targetList != null && targetList.size() > 0;
    }

    /**
     * 判断给定字符串是否为空串
     *
     * @param param 目标字符串
     * @return 返回判断结果 如果为null 或者长度为0 返回true
     *          否则返回false
     */
    public static boolean isStringEmpty(String param) {
        return param == null || param.length() == 0;
    }
}
