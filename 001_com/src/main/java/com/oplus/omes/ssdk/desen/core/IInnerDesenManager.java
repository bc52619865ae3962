/*
 * Declares internal access to the built state: the shared per-type SceneState cache, the preset
 * default strategy, Replace lookup by data type and method, and strategy changes.
 */
package com.oplus.omes.ssdk.desen.core;

import com.oplus.omes.ssdk.desen.constant.ReplaceMethodEnum;
import com.oplus.omes.ssdk.desen.entity.Strategy;
import com.oplus.omes.ssdk.desen.replace.Replace;

import java.util.Map;

public interface IInnerDesenManager {

    /**
     * 设置默认脱敏策略
     */
    Strategy changeDefaultReplaceMethod(ReplaceMethodEnum replaceMethodEnum);

    Replace getReplaceMethodByDataType(String dataType, ReplaceMethodEnum replaceMethodEnum);

    Map<String, SceneState> getDesensitizerCacheMap();

    Strategy getDefaultStrategy();

    Strategy selfDefinedDesenStrategy(Map<String, String> desenStrategyMap);
}
