/*
 * Wraps one step of a transit route that is held as an untyped plugin object. Every getter except
 * getTransitStep passes that object and a method name to PluginUtils.call, and the return type is
 * inferred from the getter's declared type. Nothing is cached, so each call reads from the plugin
 * again. getTransitStep returns the wrapped object itself, for code that has to pass it on.
 */
package com.coloros.maplib.route;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.model.OppoVehicleInfo;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

public class OppoTransitStep {

    private static final String TAG = "OppoTransitStep";

    /**
     * Set once by the constructor, which does no null check, so it holds whatever object the
     * caller passed.
     */
    private final Object mTransitStep;

    public OppoTransitStep(Object transitStep) {
        mTransitStep = transitStep;
    }

    /**
     * 获取公交导乘点位置
     *
     * @return OppoLatLng
     */
    public OppoLatLng getEntranceLocation() {
        return PluginUtils.call(mTransitStep, "getEntranceLocation");
    }

    /**
     * 获取公交下乘点位置
     *
     * @return OppoLatLng
     */
    public OppoLatLng getExitLocation() {
        return PluginUtils.call(mTransitStep, "getExitLocation");
    }

    /**
     * 获取该公交路段的文字描述
     *
     * @return 文字描述
     */
    public String getInstructions() {
        return PluginUtils.call(mTransitStep, "getInstructions");
    }

    /**
     * 获取该公交路段的类型（步行、地铁或公交）
     *
     * @return 路段类型
     */
    public TransitRouteStepType getStepType() {
        return PluginUtils.call(mTransitStep, "getStepType");
    }

    /**
     * 获取换乘点或公交站点名称
     *
     * @return 换乘点或公交站点名称
     */
    public String getTitle() {
        return PluginUtils.call(mTransitStep, "getTitle");
    }

    public Object getTransitStep() {
        return mTransitStep;
    }

    /**
     * 获取该公交路段的唯一标志
     *
     * @return 路段的唯一标志
     */
    public String getUid() {
        return PluginUtils.call(mTransitStep, "getUid");
    }

    /**
     * 获取换乘后交通工具信息（如：2路、10号线）。
     *
     * @return 交通工具信息
     */
    public OppoVehicleInfo getVehicleInfo() {
        return PluginUtils.call(mTransitStep, "getVehicleInfo");
    }

    /**
     * 获取公交路段路过站点的经纬度
     *
     * @return OppoLatLng 列表
     */
    public List<OppoLatLng> getWayPoints() {
        return PluginUtils.call(mTransitStep, "getWayPoints");
    }

    /**
     * The step kinds that getStepType returns; callers compare against these constant names,
     * WAKLING included, exactly as spelled.
     */
    public enum TransitRouteStepType {
        /**
         * 乘坐公共汽车
         */
        BUSLINE,

        /**
         * 乘坐地铁
         */
        SUBWAY,

        /**
         * 步行
         */
        WAKLING;
    }
}
