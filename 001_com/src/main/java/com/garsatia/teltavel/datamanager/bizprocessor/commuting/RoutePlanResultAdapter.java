package com.garsatia.teltavel.datamanager.bizprocessor.commuting;

import com.coloros.maplib.route.OppoMassTransitRouteResult;
import com.coloros.maplib.route.OppoOnGetRoutePlanResultListener;
import com.coloros.maplib.route.OppoTransitRouteResult;

import org.jetbrains.annotations.Nullable;

/**
 * 路线规划回调适配器类，公交类结果回调为空实现
 */
public abstract class RoutePlanResultAdapter implements OppoOnGetRoutePlanResultListener {

    /**
     * 公交路线规划结果回调，忽略
     *
     * @param routeResult 公交路线信息
     */
    @Override
    public final void onGetTransitRouteResult(@Nullable OppoTransitRouteResult routeResult) {
    }

    /**
     * 多方式公交路线规划结果回调，忽略
     *
     * @param routeResult 多方式公交路线信息
     */
    @Override
    public final void onGetMassTransitRouteResult(@Nullable OppoMassTransitRouteResult routeResult) {
    }
}
