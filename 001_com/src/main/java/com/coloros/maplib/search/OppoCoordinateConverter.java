/*
 * Converts coordinates by driving a plugin CoordinateConverter, which is created from the host
 * context when the wrapper is constructed. coord and from pass the source point and CoordType to
 * that same plugin instance and return this, so a caller can chain them and then call convert,
 * which returns the plugin's result. ll2mc takes its point as an argument instead of using the
 * chained state.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoCoordinateConverter {

    private static String TAG = "OppoCoordinateConverter";
    private final Object mConverter;

    public  OppoCoordinateConverter() {
        mConverter = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(),
                "CoordinateConverter");
    }

    public OppoLatLng convert() {
        return PluginUtils.call(mConverter, "convert");
    }

    /**
     * 设置需要转换的源坐标
     * @param sourceLatLng 待转换坐标数据结构
     * @return 坐标转换
     */
    public OppoCoordinateConverter coord(OppoLatLng sourceLatLng) {
        PluginUtils.call(mConverter, "coord", sourceLatLng);
        return this;
    }

    /**
     * 设置原始坐标 COMMON（google坐标） OppoCoordinateConverter.CoordType.COMMON;
     * @param coordinateType 原始坐标
     */
    public OppoCoordinateConverter from(CoordType coordinateType) {
        // The CoordType constant of this wrapper's own enum is passed to the plugin unchanged.
        PluginUtils.call(mConverter, "from", coordinateType);
        return this;
    }

    public OppoLatLng ll2mc(OppoLatLng sourceLatLng) {
        return PluginUtils.call(mConverter, "ll2mc", sourceLatLng);
    }

    /**
     * 定义所有支持的源坐标类型枚举值
     */
    public enum CoordType {
        /**
         * GPS 经纬度坐标
         */
        GPS,
        COMMON,
        /**
         * 百度经纬度坐标
         */
        BD09LL,
        /**
         * 百度墨卡托坐标
         */
        BD09MC
    };
}
