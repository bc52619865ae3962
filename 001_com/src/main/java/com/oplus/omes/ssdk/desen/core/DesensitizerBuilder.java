/*
 * Builds the desensitization manager once per process. The static build resolves a region and
 * loads the engine, fiction, masker and random-content property configs, then under a lock either
 * returns the cached manager or runs the instance build. The instance build groups engine configs
 * by desen type and fills one SceneState per type, mapping each listed replace method name to a
 * Replace: a custom class, masker, fiction, encoder, full mask or drop. The first listed method of
 * each type goes into a preset default strategy, which is also split into person-info and
 * device-info strategies. Both managers share one cache map in static fields, and any failure is
 * counted, reported and rethrown as DesenInitException.
 */
package com.oplus.omes.ssdk.desen.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.util.CryptoUtils;
import com.oplus.omes.pcc.ssdk.util.SdkUtils;
import com.oplus.omes.ssdk.desen.config.ConfigLoader;
import com.oplus.omes.ssdk.desen.config.DesenEnginePropertiesConfigLoader;
import com.oplus.omes.ssdk.desen.config.FictionPropertiesConfigLoader;
import com.oplus.omes.ssdk.desen.config.MaskerPropertiesConfigLoader;
import com.oplus.omes.ssdk.desen.config.RandomChineseContentPropertiesConfigLoader;
import com.oplus.omes.ssdk.desen.constant.DeviceInfoEnum;
import com.oplus.omes.ssdk.desen.constant.PersonInfoEnum;
import com.oplus.omes.ssdk.desen.constant.ReplaceMethodEnum;
import com.oplus.omes.ssdk.desen.constant.SensitiveTypeEnum;
import com.oplus.omes.ssdk.desen.entity.DesenConfig;
import com.oplus.omes.ssdk.desen.entity.DesenEngineConfig;
import com.oplus.omes.ssdk.desen.entity.FictionConfig;
import com.oplus.omes.ssdk.desen.entity.MaskerConfig;
import com.oplus.omes.ssdk.desen.entity.ReplaceParam;
import com.oplus.omes.ssdk.desen.entity.Strategy;
import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;
import com.oplus.omes.ssdk.desen.replace.Replace;
import com.oplus.omes.ssdk.desen.replace.drop.AllDrop;
import com.oplus.omes.ssdk.desen.replace.encode.Encoder;
import com.oplus.omes.ssdk.desen.replace.fictionalize.CommonFiction;
import com.oplus.omes.ssdk.desen.replace.masker.AllMasker;
import com.oplus.omes.ssdk.desen.replace.masker.CommonMasker;
import com.oplus.omes.ssdk.desen.statistic.DesenStatistic;
import com.oplus.omes.ssdk.desen.statistic.DesenTrackBase;
import com.oplus.omes.ssdk.desen.util.SharedState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DesensitizerBuilder {

    private static final String DEFAULT_BIZ_NAME = "sdk_desen";
    /**
     * 默认场景
     */
    private static final String DEFAULT_STRATEGY_NAME = "defaultStrategy";
    /**
     * Replacer class names are built as prefix plus desen type or algorithm plus a suffix, so a
     * masker for type X resolves to this prefix followed by XMasker.
     */
    private static final String MASKER_PACKAGE_PREFIX = "com.oplus.omes.ssdk.desen.replace.masker.";
    private static final String FICTION_PACKAGE_PREFIX = "com.oplus.omes.ssdk.desen.replace.fictionalize.";
    private static final String ENCODE_PACKAGE_PREFIX = "com.oplus.omes.ssdk.desen.replace.encode.";

    /**
     * Both fields are set only by the instance build and never cleared here; once desenManager is
     * non-null, later build calls return it without rebuilding.
     */
    private static IDesenManager desenManager;
    private static IInnerDesenManager desenInnerManager;

    /**
     * Uses the default business name and a null region, so the region is looked up from system
     * properties.
     */
    public static IDesenManager build(Context context) {
        return build(context, DEFAULT_BIZ_NAME, null);
    }

    public static IDesenManager build(Context context, String bizName, String region) {
        return build(context, bizName, region, null, false);
    }

    /**
     * Package-private; the static build reaches the instance build through
     * DesensitizerBuilderHolder.builder.
     */
    DesensitizerBuilder(){}

    /** 根据加载的配置构建脱敏器缓存和预置策略 */
    private IDesenManager build(Context context,
                              DesenEngineConfig desenConfig,
                              FictionConfig fictionConfig,
                              MaskerConfig maskerConfig,
                              Integer baseReportKey,
                              boolean isOversea) {
        //按脱敏类型整理配置信息
        Map<String, DesenConfig> desenConfigMap = loadEngineConfig(desenConfig);
        //加载Fiction配置信息
        Map<String, FictionConfig.FictionConf>  fictionConfMap = new HashMap<>();
        // Fiction and masker entries are keyed by name, which is later matched against the desen
        // type; a repeated name keeps the last entry.
        fictionConfig.getFictions().forEach(f -> putFictionConf(fictionConfMap,f));

        //加载Masker配置信息
        Map<String, MaskerConfig.MaskerConf>  maskerConfMap = new HashMap<>();
        maskerConfig.getMaskers().forEach(f -> putMaskerConf(maskerConfMap,f));

        if (desenConfigMap == null) {
            throw new IllegalArgumentException("desenConfigMap can not be empty");
        }


        // Sized by the number of sensitive type constants. It holds one SceneState per configured
        // desen type, including types below level 3, which get an entry with no replace map.
        HashMap<String, SceneState> desensitizerCacheMap = new HashMap<>(SensitiveTypeEnum.values().length);
        /* 用于预置脱敏策略 */
        Strategy presupposedStrategy = new Strategy();
        presupposedStrategy.setStrategyName(DEFAULT_STRATEGY_NAME);

        Collection<DesenConfig> configs = desenConfigMap.values();
        Map<String, String> desenStrategyMap = new HashMap<>(configs.size());
        //构建脱敏器列表
        for (DesenConfig config : configs) {
            // This call also records the type's default method in desenStrategyMap, so the cache
            // and the preset strategy are filled in one pass.
            SceneState entry = buildSimpleDesensitizerAndPutStrategyMap(config, desenStrategyMap,fictionConfMap,maskerConfMap);
            desensitizerCacheMap.put(config.getDesenType(), entry);
        }

        // The map must be set before setPresupposedStrategy runs, because that method reads it
        // back to derive the person and device strategies.
        presupposedStrategy.setDesenStrtategyMap(desenStrategyMap);
        setPresupposedStrategy(presupposedStrategy);

        // Both managers receive the same map instance, so the inner manager sees exactly the
        // Replace objects the public one uses.
        desenManager = new DesenManager(desensitizerCacheMap,  baseReportKey,isOversea);
        desenInnerManager = new DefaultInnerDesenManager(desensitizerCacheMap, presupposedStrategy);

        return desenManager;
    }

    /**
     * 构建脱敏管理器
     */
    public static IDesenManager build(Context context, String bizName, String region, Integer baseReportKey, boolean isOversea) {
        // A null context is rejected before the try block, so this failure is neither counted nor
        // reported.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // Only a null region triggers the lookup; an empty string from the caller is kept. The
        // lookup tries five system properties in order, then the default locale's country, then
        // the product locale property, stopping at the first non-empty value, and may still end
        // empty.
        if (region == null){
            region = SdkUtils.getSystemProperty("ro.oplus.pipeline.region");
            if(TextUtils.isEmpty(region)) {
                region = SdkUtils.getSystemProperty("ro.vendor.oplus.regionmark");
            }
            if (TextUtils.isEmpty(region)){
                region = SdkUtils.getSystemProperty("ro.oppo.regionmark");
            }
            if (TextUtils.isEmpty(region)){
                region = SdkUtils.getSystemProperty("persist.sys.oplus.region");
            }
            if (TextUtils.isEmpty(region)){
                region = SdkUtils.getSystemProperty("persist.sys.oppo.region");
            }
            //获取不到区域码，使用系统语言环境的国家码
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().getCountry();
            }
            if (TextUtils.isEmpty(region)) {
                region = SdkUtils.getSystemProperty("ro.product.locale");
            }
        }

        Log.i("pcc-desen-sdk", "DesenManager init");

        try {
            // Replaced on every call, even when a cached manager is returned below, so statistics
            // follow the latest bizName and region.
            DesenStatistic.instance = new DesenStatistic(context, bizName, region);
            ConfigLoader<DesenEngineConfig> configLoader = new DesenEnginePropertiesConfigLoader(context);
            ConfigLoader<FictionConfig> configLoader2 = new FictionPropertiesConfigLoader(context);
            ConfigLoader<MaskerConfig> configLoader3 = new MaskerPropertiesConfigLoader(context);

            DesenEngineConfig desenConfig = configLoader.getConfigData();
            FictionConfig fictionConfig = configLoader2.getConfigData();
            MaskerConfig maskerConfig = configLoader3.getConfigData();

            ConfigLoader<List<String>> configLoader4 = new RandomChineseContentPropertiesConfigLoader(context);
            List<String> list = configLoader4.getConfigData();

            // A null content list aborts init. Otherwise only the first list loaded is kept in
            // SharedState, with its size cached as count.
            if (list == null) {
                throw new DesenInitException(ErrorCode.BIZ_INVALID_CONFIG_ERROR, "chinese_content is null");
            } else {
                if (SharedState.list == null) {
                    SharedState.list = list;
                    SharedState.count = list.size();
                }
            }

            // These calls throw NullPointerException if a loader returned null, and the catch
            // below turns that into DesenInitException.
            desenConfig.getVersion();
            fictionConfig.getVersion();
            maskerConfig.getVersion();
            // The null check runs inside the lock so concurrent callers build only one manager.
            // Later callers get that manager back without their baseReportKey or isOversea being
            // applied, although their configs were still loaded.
            synchronized (DesensitizerBuilderHolder.class) {
                if (desenManager == null) {
                    return DesensitizerBuilderHolder.builder.build(context, desenConfig, fictionConfig, maskerConfig, baseReportKey, isOversea);
                }
                else {
                    return desenManager;
                }
            }
        }

        catch (Exception e) {
            String bizErrorMsg = "IDesenManager build error:" + e.getMessage();
            Log.e("pcc-desen-sdk", bizErrorMsg);
            DesenStatistic.instance.saveCount(++DesenStatistic.instance.desenFailCount,"desenFailCount");
            String bizErrorDetailed = ConfigUtils.stackTraceToString(e);
            if (bizErrorDetailed != null && bizErrorDetailed.length() != 0) {
                // The stack trace is cut to 200 characters before reporting, so a 1,000-character
                // trace is sent as characters 0 to 199.
                if (bizErrorDetailed.length() > 200) {
                    bizErrorDetailed = bizErrorDetailed.substring(0, 200);
                }
            }
            HashMap<String, String> bizErrorMap = new HashMap<>(4);
            bizErrorMap.put("errMsg", bizErrorMsg);
            bizErrorMap.put("errDetail", bizErrorDetailed);

            DesenTrackBase.reportEvent(DesenTrackBase.appContext, "E_1002", bizErrorMap);
            // Every exception, including a DesenInitException thrown inside the try, is wrapped
            // again with BIZ_DESENSITIZE_BUILD_ERROR, keeping only the original message.
            throw new DesenInitException(ErrorCode.BIZ_DESENSITIZE_BUILD_ERROR, e.getMessage());
        }
    }

    private static void putMaskerConf(Map<String, MaskerConfig.MaskerConf> maskerConfMap, MaskerConfig.MaskerConf f) {
        maskerConfMap.put(f.getName(),f);
    }

    /** 将fiction配置按名称存入map */
    private static void putFictionConf(Map<String, FictionConfig.FictionConf> fictionConfMap, FictionConfig.FictionConf f) {
        fictionConfMap.put(f.getName(),f);
    }
    /** 构建脱敏器信息 */
    private SceneState buildSimpleDesensitizerAndPutStrategyMap(DesenConfig desenConfig, Map<String, String> desenStrategyMap, Map<String, FictionConfig.FictionConf> fictionConfMap, Map<String, MaskerConfig.MaskerConf> maskerConfMap) {
        // Fiction and masker settings are looked up under the desen type name. The replace map and
        // the default strategy entry are set only when loadReplacer returns a map, which happens
        // at level 3 or above.
        String desenType = desenConfig.getDesenType();
        SceneState desensitizerCacheEntry = new SceneState();
        //脱敏级别
        int level = desenConfig.getSensitiveLevel();
        String type = desenConfig.getDesenType();
        FictionConfig.FictionConf conf = fictionConfMap.get(desenType);
        MaskerConfig.MaskerConf conf1 = maskerConfMap.get(desenType);
        HashMap<String, Replace> replaceMethodMap = loadReplacer(desenConfig,conf,conf1);
        if (replaceMethodMap != null) {
            desensitizerCacheEntry.replaceMethodMap = replaceMethodMap;

            //默认支持的替换模板里面的第一个是默认的策略
            String defaultReplaceMethod = desenConfig.getReplaceMethods().get(0);
            desenStrategyMap.put(desenType,defaultReplaceMethod);
        }
        // dataType is taken from the fiction setting whenever one exists for this type, whatever
        // the level.
        if (conf != null){
            desensitizerCacheEntry.dataType = conf.getFiction();
        }
        return desensitizerCacheEntry;
    }

    public static IInnerDesenManager getDesenInnerManager() {
        // Null until the first successful build.
        return desenInnerManager;
    }
    /** 加载编码器 */
    private Encoder loadEncoder(ReplaceParam replaceParam) {
        String enName = null;
        if(replaceParam != null){
            enName = replaceParam.getAlgorithm();
        }
        // Falls back to MD5 when there is no parameter or no algorithm, so the class name becomes
        // the encode prefix followed by MD5Encoder.
        if(enName == null){
            enName = "MD5";
        }

        String className = ENCODE_PACKAGE_PREFIX + enName + "Encoder";
        Encoder encoder = (Encoder) CryptoUtils.createEncoder(className);
        return encoder;
    }
    /** 加载虚构数据的替换模板类 */
    private Replace loadFiction(String desenType, ReplaceParam replaceParam, FictionConfig.FictionConf conf) {
        // A custom class is tried only when the parameter names Fiction as its custom method. With
        // no custom class name, the fiction prefix plus type plus Fiction is used, so type Name
        // gives the prefix followed by NameFiction. A null result falls back to CommonFiction
        // built from the configured fiction value.
        if(conf != null){
            //如果替换模板里面有自定义的虚构数据类实现类
            if(replaceParam!= null){
                Replace fiction = null;
                String className = FICTION_PACKAGE_PREFIX + desenType + "Fiction";
                String fictionME = ReplaceMethodEnum.Fiction.name();
                String goalME = replaceParam.getUseCustomClassMethod();
                if(goalME != null&&goalME.equals(fictionME)){
                    String customClassFullName = replaceParam.getCustomClassFullName();
                    if(customClassFullName == null){
                        customClassFullName = className;
                    }
                    fiction = (Replace) CryptoUtils.createEncoder(customClassFullName);
                }
                //优先使用自定义类
                if(fiction != null){
                    return fiction;
                }
            }

            //默认版本的虚构数据
            CommonFiction fiction = new CommonFiction();
            fiction.setFiction(conf.getFiction());
            return fiction;
        }else{
            // Listing Fiction for a type that has no fiction setting is a config error and stops
            // init.
            Log.e("pcc-desen-sdk", "error config, load fiction but conf is null："+desenType);
            throw new DesenInitException(ErrorCode.SYS_PLUGIN_LOAD_ERROR,
                    desenType + " load fiction error");
        }
    }
    /** 加载遮盖数据的替换模板类 */
    private Replace loadMasker(String desenType, ReplaceParam replaceParam, MaskerConfig.MaskerConf conf) {
        // Uses the same custom-class rule as loadFiction, keyed on Mask. The fallback CommonMasker
        // is built from the configured mask symbol and the left and right retain counts.
        if(conf != null){
            //如果替换模板里面有自定义的遮盖类实现类
            if(replaceParam!= null){

                String className = MASKER_PACKAGE_PREFIX + desenType + "Masker";
                String maskerME = ReplaceMethodEnum.Mask.name();
                String goalME = replaceParam.getUseCustomClassMethod();
                if(goalME != null&&goalME.equals(maskerME)){
                    String customClassFullName = replaceParam.getCustomClassFullName();
                    if(customClassFullName == null){
                        customClassFullName = className;
                    }
                    Replace customMasker = (Replace) CryptoUtils.createEncoder(customClassFullName);
                    //优先使用自定义类
                    if(customMasker != null){
                        return customMasker;
                    }
                }
            }

            //默认版本的遮盖
            CommonMasker masker = new CommonMasker(conf.getMaskSymbol(),conf.getTotalLeftRetain(),conf.getTotalRightRetain());
            return masker;
        }else{
            Log.e("pcc-desen-sdk", "error config, load masker but conf is null："+desenType);
            throw new DesenInitException(ErrorCode.SYS_PLUGIN_LOAD_ERROR,
                    desenType + " load masker error");
        }
    }


    private HashMap<String, Replace> loadReplacer(DesenConfig desenConfig, FictionConfig.FictionConf fictionConf1, MaskerConfig.MaskerConf maskerConf1) {
        String desenType = desenConfig.getDesenType();
        int level = desenConfig.getSensitiveLevel();
        HashMap<String, Replace> replaceMethodMap = new HashMap<>();
        //如果自定义了替换方法，使用自定义的方法
        ReplaceParam replaceParam = desenConfig.getReplaceParam();
        List<String> replaceList = desenConfig.getReplaceMethods();
        //脱敏级别低于3时不构建替换器
        if (level < 3){
            return null;
        }

        // Methods are handled in list order, and a repeated method name overwrites its earlier map
        // entry.
        for (String replaceME : replaceList){
            Replace replace = null;
            // A custom class is tried only for the method named by useCustomClassMethod. When that
            // yields null, the built-in path below runs, and for Mask or Fiction that path may try
            // a custom class again under the default class name.
            if(replaceParam != null){
                String goalME = replaceParam.getUseCustomClassMethod();
                if(goalME != null&&goalME.equals(replaceME)){
                    String customClassFullName = replaceParam.getCustomClassFullName();
                    if(customClassFullName == null){
                        customClassFullName = null;
                    }
                    replace = (Replace) CryptoUtils.createEncoder(customClassFullName);
                }
            }

            //有自定义的插件，就直接使用自定义的插件
            if(replace != null){
                replaceMethodMap.put(replaceME,replace);
                continue;
            }

            // valueOf throws IllegalArgumentException for a name that is not a constant; the
            // default case covers constants this switch does not handle.
            ReplaceMethodEnum replaceMethodEnum = ReplaceMethodEnum.valueOf(replaceME);
            switch (replaceMethodEnum){
                case Mask:
                    //遮盖数据
                    replace = loadMasker(desenType,replaceParam,maskerConf1);
                    break;
                case Fiction:
                    //虚构数据
                    replace = loadFiction(desenType,replaceParam,fictionConf1);
                    break;
                case Encode:
                    //编码方式
                    replace = loadEncoder(replaceParam);
                    break;
                // replace stays null for these two, so a null is stored first and then replaced by
                // the shared singleton below.
                case AllMask:
                case Drop:
                    //全遮盖和丢弃在下方设置
                    break;
                default:
                    throw new DesenInitException(ErrorCode.SYS_PLUGIN_LOAD_ERROR,
                            "init "+desenType+" desensitizer unknown replace method:"+replaceME);
            }  replaceMethodMap.put(replaceME, replace);

            if (replaceME.equals(ReplaceMethodEnum.AllMask.name())){
                replaceMethodMap.put(replaceME, AllMasker.getInstance());
            } else if (replaceME.equals(ReplaceMethodEnum.Drop.name())){
                replaceMethodMap.put(replaceME, AllDrop.getInstance());
            }
        }
        return replaceMethodMap;
    }

    private void setPresupposedStrategy(Strategy presupposedStrategy) {
        // Splits the default methods by sensitive type into a person-info map and a device-info
        // map. A type listed in both enums goes into both maps, and a type in neither goes into
        // none.
        Map<String, String> desenStrategyMap = presupposedStrategy.getDesenStrtategyMap();
        //针对personInfo的场景
        Map<String, String> presupposedPersonInfoMap = new HashMap<>(desenStrategyMap.size());
        //针对deviceInfo的场景
        Map<String, String> presupposedDeviceInfoMap = new HashMap<>(desenStrategyMap.size());
        Iterator<Map.Entry<String, String>> iterator = desenStrategyMap.entrySet().iterator();
        Map.Entry<String, String> tempEntry = null;
        while(iterator.hasNext()){
            tempEntry = iterator.next();
            String sensitiveDataTypeKey = tempEntry.getKey();
            if (PersonInfoEnum.contain(sensitiveDataTypeKey)) {
                presupposedPersonInfoMap.put(sensitiveDataTypeKey, tempEntry.getValue());
            }
            if (DeviceInfoEnum.contain(sensitiveDataTypeKey)) {
                presupposedDeviceInfoMap.put(sensitiveDataTypeKey, tempEntry.getValue());
            }
        }
        // These static strategies are replaced on every build.
        Strategy.personInfoStrategy = new Strategy("personInfo", presupposedPersonInfoMap);
        Strategy.deviceInfoStrategy = new Strategy("deviceInfo", presupposedDeviceInfoMap);
    }

    /** 按脱敏类型建立配置映射 */
    public Map<String, DesenConfig> loadEngineConfig(DesenEngineConfig config){
        Map<String, DesenConfig> desenConfigMap = new HashMap<>();
        List<DesenConfig> engineConfigs = config.getConfigs();
        for(DesenConfig conf:engineConfigs){
            desenConfigMap.put(conf.getDesenType(),conf);
        }
        return desenConfigMap;
    }

}
