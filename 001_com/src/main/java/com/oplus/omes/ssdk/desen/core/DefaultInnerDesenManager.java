/*
 * Answers desensitization lookups from two values fixed at construction: a cache that maps each
 * data-type key to a SceneState, and a default Strategy. Both strategy methods return a fresh
 * Strategy whose desenStrtategyMap maps a data type to a replace-method name. One builds it by
 * rewriting every default entry to a single method, the other by filtering a caller's map against
 * the cache. getReplaceMethodByDataType goes the other way, from a data type and a method to the
 * Replace object held in that type's SceneState.
 */
package com.oplus.omes.ssdk.desen.core;

import com.oplus.omes.ssdk.desen.constant.ReplaceMethodEnum;
import com.oplus.omes.ssdk.desen.constant.SensitiveTypeEnum;
import com.oplus.omes.ssdk.desen.entity.Strategy;
import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;
import com.oplus.omes.ssdk.desen.replace.Replace;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description:IInnerDesenManager默认实现类
 */
public final class DefaultInnerDesenManager implements IInnerDesenManager{
    /**
     * 内置脱敏方式缓存 Map,key:脱敏类型 value:SceneState
     */
    public final HashMap desensitizerCacheMap;

    /**
     * 默认脱敏策略
     */
    public final Strategy defaultStrategy;

    /**
     * Stores both references as given, with no copy; every value in the cache must be a
     * SceneState, because lookups cast to it.
     */
    public DefaultInnerDesenManager(HashMap desensitizerCacheMap,Strategy defaultStrategy) {
        this.desensitizerCacheMap = desensitizerCacheMap;
        this.defaultStrategy = defaultStrategy;
    }

    @Override
    public Strategy getDefaultStrategy() {
        return defaultStrategy;
    }

    @Override
    public Map getDesensitizerCacheMap() {
        return desensitizerCacheMap;
    }

    @Override
    public Strategy changeDefaultReplaceMethod(ReplaceMethodEnum replaceMethodEnum) {
        // Keys whose default value is null are dropped and every other key gets the method's name;
        // e.g. default {A: Mask, B: null} with a method named X gives {A: X}. The default Strategy
        // is not modified, and the new one has no name.
        Map<String, String> desenStrtategyMap = new HashMap<>(defaultStrategy.getDesenStrtategyMap().size());
        Set<String> keys = defaultStrategy.getDesenStrtategyMap().keySet();
        for (String key : keys) {
            String desensitizationTypeCode = defaultStrategy.getDesenStrtategyMap().get(key);
            if (desensitizationTypeCode != null) {
                desenStrtategyMap.put(key, replaceMethodEnum.name());
            }
        }
        Strategy strategy = new Strategy();
        strategy.setDesenStrtategyMap(desenStrtategyMap);
        return strategy;
    }

    @Override
    public Replace getReplaceMethodByDataType(String dataType, ReplaceMethodEnum replaceMethodEnum) {
        if (desensitizerCacheMap.isEmpty()) {
            throw new IllegalStateException("engines not initialized");
        }
        // This check runs before the dataType check, so a null method fails even when the type is
        // valid.
        if (replaceMethodEnum == null) {
            throw new IllegalStateException("engines not initialized");
        }
        //校验dataType
        if (!SensitiveTypeEnum.contain(dataType)) {
            throw new IllegalStateException("dataType:"+dataType+"+not support!");
        }
        // A type accepted by SensitiveTypeEnum may still have no cache entry, hence this second
        // check.
        SceneState sceneState = (SceneState) desensitizerCacheMap.get(dataType);
        if(sceneState == null){
            throw new IllegalStateException("dataType:"+dataType+"+not support!");
        }
        // Looks up by the enum's name(), so the result is null when that type's SceneState holds
        // no entry under that name.
        return (Replace) sceneState.replaceMethodMap.get(replaceMethodEnum.name());
    }

    @Override
    public Strategy selfDefinedDesenStrategy(Map<String, String> strategyMap) {
        // A null map or an empty map is rejected here with a DesenInitException.
        if(strategyMap== null || strategyMap.size() == 0){
            throw new DesenInitException(ErrorCode.BIZ_DESENSITIZE_BUILD_ERROR,"input param is empty");
        }
        // Runs after the input check, so an empty input reports the DesenInitException first.
        if(desensitizerCacheMap == null){
            throw new IllegalArgumentException("inner error");
        }
        Map<String, String> desenStrtategyMap = new HashMap<>(strategyMap.size());
        Set<Map.Entry<String, String>> entries = strategyMap.entrySet();
        // Keeps an entry only when the cache has a SceneState for its key whose replaceMethodMap
        // contains its value; e.g. if only A is cached and it offers Mask, {A: Mask, B: Mask}
        // gives {A: Mask}. Other entries are dropped without error, so the result can be empty.
        for (Map.Entry<String, String> entry : entries) {
            SceneState sceneState = (SceneState) desensitizerCacheMap.get(entry.getKey());
            if(sceneState != null && sceneState.replaceMethodMap!= null && sceneState.replaceMethodMap.containsKey(entry.getValue())){
                desenStrtategyMap.put(entry.getKey(),entry.getValue());
            }
        }
        Strategy strategy = new Strategy();
        strategy.setDesenStrtategyMap(desenStrtategyMap);
        return strategy;
    }


}
