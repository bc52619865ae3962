/*
 * Builds and holds the process-wide recognizer manager and the SDK's file logger. build prepares
 * the cipher configuration and statistics, reads the config bytes and reloads the shared manager.
 * When a reload throws, it falls back first to the cloud backup data and then to the assets
 * config. The manager itself is produced by RecognizedManagerProvider through parseRecognizer:
 * each RecognizedConfig is turned by loadRecognizer into RecognizedSegment entries, each pairing a
 * DataRecognizer with a segment type, sensitivity level and label code, and these lists go to
 * RecognizerManager keyed by label code. Nearly all state is static, so build, getManager and
 * getConfigRecognizer share the same cached manager and config map.
 */
package com.oplus.omes.pcc.ssdk.core;

import android.content.Context;
import android.util.Log;

import com.oplus.omes.pcc.ssdk.cloudconfig.CloudConfigManager;
import com.oplus.omes.pcc.ssdk.config.AssetConfigLoader;
import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.config.RecognizedConfigLoader;
import com.oplus.omes.pcc.ssdk.constant.EntityTypeBakEnum;
import com.oplus.omes.pcc.ssdk.constant.FieldValueRecognizedTypeEnum;
import com.oplus.omes.pcc.ssdk.constant.LabelConfigModeEnum;
import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;
import com.oplus.omes.pcc.ssdk.entity.RecognizeParam;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;
import com.oplus.omes.pcc.ssdk.exception.ConfigurationException;
import com.oplus.omes.pcc.ssdk.exception.DMaskException;
import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;
import com.oplus.omes.pcc.ssdk.exception.ErrorCode;
import com.oplus.omes.pcc.ssdk.recognize.DataRecognizer;
import com.oplus.omes.pcc.ssdk.recognize.regex.CommonRegexRecognizer;
import com.oplus.omes.pcc.ssdk.statistic.PccStatistic;
import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;
import com.oplus.omes.pcc.ssdk.util.SdkLogger;
import com.oplus.omes.pcc.ssdk.util.SdkUtils;
import crypto.KeyValueRecord;
import crypto.CipherConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RecognizedManager的工厂单例类
 */
public class RecognizedBuilder {
    /**
     * Business name passed to PccStatistic when build is called with only a context.
     */
    private static final String DEFAULT_BIZ_NAME = "sdk_ex";
    private static final String DEFAULT_ENGINE_CONFIG_FILE_NAME = "recognized-config-android.properties";
    /**
     * Created lazily by RecognizedManagerProvider.getManager with the first context it receives;
     * while it is set, later contexts are not used to create another.
     */
    static RecognizedBuilder builderInstance = null;
    /**
     * Global manager shared by build and getManager; once it is set, getManager returns it without
     * parsing again, and build reloads this same instance in place.
     */
    public static IRecognizedManager recognizedManager = null;
    /**
     * 加载识别器配置的Map对象
     */
    private static Map<String, RecognizedConfig> recognizedConfigMap = null;
    /**
     * Counts successful createLog runs; any value of 1 or more makes createLog return immediately.
     */
    private static AtomicInteger atomicIntegerLog = new AtomicInteger(0);
    /**
     * Switch read by both log methods; false, the default, suppresses all their output whatever
     * the logger level.
     */
    private static AtomicBoolean atomicBooleanLogFlags = new AtomicBoolean(false);
    private static Level level;
    /**
     * Logger对象
     */
    private static final Logger logger = new SdkLogger("RecognizedBuilder");
    /**
     * 应用上下文对象
     */
    private static Context sContext;
    /**
     * 默认的分词类型
     */
    private static SegmentEnum[] segmentEnum = new SegmentEnum[]{SegmentEnum.NUMBER,
            SegmentEnum.ALPHANUMERIC, SegmentEnum.CN_ALPHANUMERIC, SegmentEnum.CN_NUMBER, SegmentEnum.CN};
    /**
     * Context that parseRecognizer() hands to getConfigRecognizer; it only matters if the config
     * map is not yet cached.
     */
    private Context context;

    public RecognizedBuilder(Context context, LogFormatter formatter) {
        this(context);
    }

    private RecognizedBuilder(Context context) {
        this.context = context;
    }

    /**
     * 初始化IRecognizedManager对象<br>
     * 配置加载失败时依次回退到备份配置和assets内置配置
     */
    public static IRecognizedManager build(Context context) {
        // Uses the default business name and a null region, which the next overload replaces with
        // RecognitionHelper.getRegion().
        return build(context, DEFAULT_BIZ_NAME, null);
    }

    /**
     * 初始化IRecognizedManager对象<br>
     * 配置加载失败时依次回退到备份配置和assets内置配置
     *
     * @param capp 业务名称
     */
    public static IRecognizedManager build(Context context, String capp, String region) {
        //初始化关键参数
        if (context == null) {
            // Thrown before any global state is touched, so a null context leaves the cipher
            // config and statistics unchanged.
            throw new IllegalArgumentException("context is null");
        }
        if (region == null) {
            region = RecognitionHelper.getRegion();
        }
        //加载配置
        Log.i("pcc-sdk", "RecognizedManager init");
        // Fills the shared CipherConfig singleton with an app record and this context before the
        // config bytes are read.
        CipherConfig cipherConfig = CipherConfig.getInstance();
        KeyValueRecord keyValueRecord = new KeyValueRecord();
        keyValueRecord.appSecret = "YOUR_APP_SECRET";
        keyValueRecord.appName = "YOUR_APP_NAME";
        keyValueRecord.appId = "YOUR_APP_ID";
        keyValueRecord.businessId = "YOUR_BUSINESS_ID";
        keyValueRecord.mode = 1;
        cipherConfig.keyValueRecord = keyValueRecord;
        cipherConfig.context = context;

        // Every call replaces the global statistics instance with one bound to this context,
        // business name and resolved region.
        PccStatistic.instance = new PccStatistic(context, capp, region);

        try {
            // Any exception from here or from the reload chain below, including the
            // RuntimeException wrapping an assets read failure, is logged and rethrown as
            // ConfigurationException built from the message alone.
            byte[] configContent = ConfigUtils.createConfig(context).data;
            String viewResult = new String(configContent);
            return build(context, configContent, region);
        } catch (Exception e) {
            Log.e("pcc-sdk", "IRecognizedManager build error:" + e);
            throw new ConfigurationException(e.getMessage());
        }
    }

    /**
     * Logs only while setPrintLogFlags(true) is in effect; the logger's own level, set by
     * createLog, then filters further.
     */
    public static void log(Level level, String msg) {
        if (atomicBooleanLogFlags.get()) {
            getLogger().log(level, msg);
        }
    }

    public static void log(Level level, String msg, Throwable thrown) {
        if (atomicBooleanLogFlags.get()) {
            getLogger().log(level, msg, thrown);
        }
    }

    /**
     * 初始化IRecognizedManager对象<br>
     * 加载失败时依次回退到备份配置和assets内置配置
     */
    public static IRecognizedManager build(Context context, byte[] engineByte, String region) {
        // Locks the same monitor as the static synchronized getManager, so a build and a first
        // getManager cannot interleave; the nested call simply re-enters the lock.
        synchronized (RecognizedManagerProvider.class) {
            // Reuses the cached manager, or parses one from the config map on first use, before
            // the new bytes are applied to it.
            recognizedManager = RecognizedManagerProvider.getManager(context);
            try {
                // First choice is the supplied bytes; if this reload throws, the cloud backup data
                // is tried next and then the assets config.
                recognizedManager.reload(engineByte, region);
                Log.i("pcc-sdk", "Load config success");
                return recognizedManager;
            } catch (Exception ex) {
                Log.i("pcc-sdk", "Load last config");
                // Backup bytes from the cloud config manager; null means no backup exists, and
                // control goes straight to the assets config.
                byte[] raw = CloudConfigManager.getInstance(context).getBakFileData();
                try {
                    if (raw != null) {
                        recognizedManager.reload(raw, region);
                        Log.i("pcc-sdk", "Load last config success");
                        return recognizedManager;
                    }
                } catch (Exception ee) {
                }
                // Reached when the backup is missing or its reload threw; that exception is
                // discarded.
                Log.i("pcc-sdk", "Load assets config");
                AssetConfigLoader assetConfigLoader = new AssetConfigLoader(context);
                byte[] engineByteDef = null;
                try {
                    // Failing to read the assets data is the one fallback error that escapes,
                    // wrapped as a RuntimeException.
                    engineByteDef = assetConfigLoader.loadData();
                } catch (DMaskException e) {
                    throw new RuntimeException(e);
                }
                try {
                    // An exception from the assets reload is discarded, and the manager is still
                    // returned.
                    recognizedManager.reload(engineByteDef, region);
                } catch (Exception exx) {
                }
                Log.i("pcc-sdk", "Load assets config success");
            }
            return recognizedManager;
        }
    }

    /**
     * Groups a segment under its segment type and creates the list when the first segment of that
     * type arrives; segments of the same type keep their insertion order.
     */
    private void addOneSimpleRecognizer(final RecognizedSegment recognizerSegment, Map<SegmentEnum, List<RecognizedSegment>> segmentListMap) {
        final SegmentEnum segmentEnum = recognizerSegment.segType;
        if (segmentListMap.containsKey(segmentEnum)) {
            segmentListMap.get(segmentEnum).add(recognizerSegment);
        } else {
            List<RecognizedSegment> segmentList = new ArrayList<RecognizedSegment>();
            segmentList.add(recognizerSegment);
            segmentListMap.put(segmentEnum, segmentList);
        }
    }

    /**
     * Sets up the file logger once. Level.OFF only sets the logger level, while any other level
     * adds an appending FileHandler with LogFormatter. A failure leaves the counter at zero, so a
     * later call tries again.
     */
    public static void createLog(Level myLevel) {
        if (atomicIntegerLog.get() >= 1) {
            return;
        }
        level = myLevel;
        if (level == Level.OFF) {
            logger.setLevel(level);
            atomicIntegerLog.getAndIncrement();
            return;
        }
        try {
            Handler fileHandler;
            // The log directory is <user.dir>/logs. Example: with user.dir "/work", the file is
            // /work/logs/dataRecogDensen.log when the directory exists or was just created; if the
            // path exists but is not a directory, the bare file name is used, relative to the
            // working directory.
            String logPath = System.getProperty("user.dir") + File.separator + "logs";
            String logFile = "dataRecogDensen.log";
            File logDir = new File(logPath);
            if (!logDir.exists() || !logDir.isDirectory()) {
                try {
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                        logFile = logPath + File.separator + "dataRecogDensen.log";
                    }
                } catch (Exception e) {
                }
            } else {
                logFile = logPath + File.separator + "dataRecogDensen.log";
            }
            // Append mode keeps entries from earlier runs in the same file.
            fileHandler = new FileHandler(logFile, true);
            fileHandler.setLevel(level);
            fileHandler.setFormatter(new LogFormatter());
            logger.addHandler(fileHandler);
            // Both the handler and the logger get the level, so records below it are dropped
            // before they reach the file.
            logger.setLevel(myLevel);
            atomicIntegerLog.getAndIncrement();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取识别器的设置信息
     *
     * @param context 应用上下文对象
     * @return 加载识别器的映射结构体
     */
    public static synchronized Map<String, RecognizedConfig> getConfigRecognizer(Context context) {
        // Parsed once per process and cached; later calls return the same map even with a
        // different context. The method is synchronized, so concurrent first calls parse only
        // once.
        if (recognizedConfigMap == null) {
            RecognizedConfigLoader recognizedConfigLoader = new RecognizedConfigLoader(context);
            recognizedConfigMap = recognizedConfigLoader.parseConfig();
        }
        return recognizedConfigMap;
    }

    public static Logger getLogger() {
        return logger;
    }

    private static void init(Context context) {
        sContext = context;
        RecognizedConfigLoader recognizedConfigLoader = new RecognizedConfigLoader(sContext);
        recognizedConfigMap = recognizedConfigLoader.parseConfig();
        recognizedConfigLoader.close();
    }

    /**
     * Adds the segments for one config to segmentList. Without a custom class, each word type gets
     * its own new CommonRegexRecognizer. With a comma-separated class list that has fewer names
     * than there are word types, only the first class is loaded, and that one instance is shared
     * by every word type. Otherwise the i-th class is paired with the i-th word type, stopping at
     * the shorter of the two.
     */
    private void initSimpleRecognizer(final List<RecognizedSegment> segmentList, final RecognizedConfig recognizedConfig) {
        final String customClassName = recognizedConfig.getRecognizeParam().getCustomClassFullName();
        if (recognizedConfig.getWordTypes() == null) {
            // Null word types default to the five types in segmentEnum, and the default is written
            // back into the config.
            recognizedConfig.setWordTypes(segmentEnum);
        }
        if (customClassName == null) {
            for (final SegmentEnum segmentType : recognizedConfig.getWordTypes()) {
                setRecognizerEngine(recognizedConfig, segmentList, segmentType, loadCommonRegexRecognizer(recognizedConfig));
            }
        } else {
            String[] classNameArray = customClassName.split(",");
            if (recognizedConfig.getWordTypes().length > classNameArray.length) {
                DataRecognizer dataRecognizer = loadCustomRegexRecognizer(
                        RecognizeParam.getPrefixCustomClassPath() + classNameArray[0], recognizedConfig);
                for (final SegmentEnum segmentType : recognizedConfig.getWordTypes()) {
                    setRecognizerEngine(recognizedConfig, segmentList, segmentType, dataRecognizer);
                }
            } else if (classNameArray.length >= 1) {
                for (int i = 0; i < classNameArray.length && i < recognizedConfig.getWordTypes().length; i++) {
                    DataRecognizer dataRecognizer = null;
                    if (classNameArray.length > 1) {
                        // With several class names, each one is looked up in a sub-package named
                        // after the lowercased label code. Example: label "Phone", names "A,B" and
                        // word types [NUMBER, CN] give prefix + "phone.A" for NUMBER and prefix +
                        // "phone.B" for CN; a single name "A" with a single word type gives prefix
                        // + "A".
                        dataRecognizer = loadCustomRegexRecognizer(
                                RecognizeParam.getPrefixCustomClassPath() + recognizedConfig.getSenLabelCode().toLowerCase()
                                        + "." + classNameArray[i], recognizedConfig);
                    } else {
                        dataRecognizer = loadCustomRegexRecognizer(
                                RecognizeParam.getPrefixCustomClassPath() + classNameArray[i], recognizedConfig);
                    }
                    setRecognizerEngine(recognizedConfig, segmentList, recognizedConfig.getWordTypes()[i], dataRecognizer);
                }
            }
        }
    }

    private DataRecognizer loadCommonRegexRecognizer(final RecognizedConfig recognizedConfig) {
        return new CommonRegexRecognizer(recognizedConfig);
    }

    /**
     * Instantiates the named class through SdkUtils.createInstance. On DataRecognizedException,
     * configs from the config file get null, which setRecognizerEngine skips so that word type
     * gets no segment; other configs fall back to a CommonRegexRecognizer. Other exception types
     * propagate.
     */
    private DataRecognizer loadCustomRegexRecognizer(final String customClassName,
                                                     final RecognizedConfig recognizedConfig) {
        DataRecognizer dataRecognizer = null;
        try {
            dataRecognizer = (DataRecognizer) SdkUtils.createInstance(customClassName, recognizedConfig);
        } catch (DataRecognizedException dre) {
            if (recognizedConfig.getLabelConfigModeEnum() == LabelConfigModeEnum.LabeleFromConfigFile) {
                dataRecognizer = null;
            } else {
                System.err.println("exception:loadCustomRegexRecognizer:" + dre.getLocalizedMessage());
                dataRecognizer = new CommonRegexRecognizer(recognizedConfig);
            }
        }

        return dataRecognizer;
    }

    /**
     * Turns one config into its segment list and records its field-name matcher and filter sets,
     * under its label code, in the two maps supplied by the caller. It throws
     * DataRecognizedException when the param block is missing, when the field value type is not an
     * ordinal of FieldValueRecognizedTypeEnum, or when the engine way is neither of the first two
     * constants.
     */
    private List<RecognizedSegment> loadRecognizer(final RecognizedConfig recognizedConfig,
                                                   HashMap<String, HashSet<String>> matcherFieldNameMap, HashMap<String, HashSet<String>> filterFieldNameMap) {
        if (recognizedConfig.getRecognizeParam() == null) {
            throw new DataRecognizedException(ErrorCode.SYS_RECOGNIZER_LOAD_ERROR, "recognizedConfig.getRecognizeParam() == null");
        }
        final RecognizeParam recognizeParam = recognizedConfig.getRecognizeParam();
        final int fieldValueRecognizeType = recognizeParam.getFieldValueRecognizeType();
        FieldValueRecognizedTypeEnum[] fieldValueRecognizedTypeEnumArray = FieldValueRecognizedTypeEnum.values();
        boolean supportTypeJudge = false;
        // The value must equal some constant's ordinal. Example: if the enum had three constants,
        // only 0, 1 and 2 would pass, and 3 or -1 would throw below.
        for (FieldValueRecognizedTypeEnum fieldValueRecognizedTypeEnum : fieldValueRecognizedTypeEnumArray) {
            if (fieldValueRecognizedTypeEnum.ordinal() == fieldValueRecognizeType) {
                supportTypeJudge = true;
                break;
            }
        }
        if (!supportTypeJudge) {
            throw new DataRecognizedException(String.format("Unrecognized recognize type:%d", fieldValueRecognizeType));
        }
        final String customClassName = recognizeParam.getCustomClassFullName();
        DataRecognizer dataRecognizer = null;
        final List<RecognizedSegment> segmentList = new LinkedList<RecognizedSegment>();
        // 0: 按配置构建识别器, 1: 加载自定义实现的识别器
        switch (recognizeParam.getRecognizeEngineWayEnum().ordinal()) {
            case 0:
                initSimpleRecognizer(segmentList, recognizedConfig);
                break;
            case 1:
                // For the custom engine with a non-empty extended param map, the class is built
                // from that map directly, so a creation failure is not caught here; otherwise the
                // fallback rules of loadCustomRegexRecognizer apply.
                final HashMap extendParamMap = recognizeParam.getExtendedParamMap();
                if (extendParamMap != null && extendParamMap.size() > 0) {
                    dataRecognizer = (DataRecognizer) SdkUtils.createInstance(customClassName, extendParamMap);
                } else {
                    dataRecognizer = loadCustomRegexRecognizer(customClassName, recognizedConfig);
                }
                if (dataRecognizer != null) {
                    RecognizedSegment recognizerSegment = new RecognizedSegment();
                    // Only one segment is made in this mode, bound to the first word type, which
                    // defaults to segmentEnum when unset.
                    recognizerSegment.offset = recognizedConfig.getSensitivityLevel();
                    recognizerSegment.rule = recognizedConfig.getSenLabelCode();
                    if (recognizedConfig.getWordTypes() == null) {
                        recognizedConfig.setWordTypes(segmentEnum);
                    }
                    recognizerSegment.segType = recognizedConfig.getWordTypes()[0];
                    recognizerSegment.recognizer = dataRecognizer;
                    segmentList.add(recognizerSegment);
                }
                break;
            default:
                throw new DataRecognizedException(String.format("Unrecognized recognize type:%d", fieldValueRecognizeType));
        }
        // A later config with the same label code replaces the earlier set in these maps.
        if (recognizedConfig.getRecognizeParam().getFieldNameMatcherSet() != null) {
            if (matcherFieldNameMap != null) {
                matcherFieldNameMap.put(recognizedConfig.getSenLabelCode(), recognizedConfig.getRecognizeParam().getFieldNameMatcherSet());
            }
        }
        if (recognizedConfig.getRecognizeParam().getFieldNameFilterSet() != null) {
            if (filterFieldNameMap != null) {
                filterFieldNameMap.put(recognizedConfig.getSenLabelCode(), recognizedConfig.getRecognizeParam().getFieldNameFilterSet());
            }
        }
        for (RecognizedSegment rs : segmentList) {
            if (filterFieldNameMap != null && filterFieldNameMap.containsKey(recognizedConfig.getSenLabelCode())) {
                final HashSet<String> filterSet = filterFieldNameMap.get(recognizedConfig.getSenLabelCode());
                rs.getClass();
            }
            if (matcherFieldNameMap != null && matcherFieldNameMap.containsKey(recognizedConfig.getSenLabelCode())) {
                final HashSet<String> matcherSet = matcherFieldNameMap.get(recognizedConfig.getSenLabelCode());
                rs.getClass();
            }
        }
        return segmentList;
    }

    /**
     * 调整日志开关：true:开启普通log打印 false:关闭普通log打印
     */
    public static void setPrintLogFlags(boolean printLogFlags) {
        // The flag is atomic, so the change is seen by the next log call from any thread.
        atomicBooleanLogFlags.getAndSet(printLogFlags);
    }

    /**
     * 为指定分词类型登记识别器
     */
    private void setRecognizerEngine(final RecognizedConfig recognizedConfig,
                                     final List<RecognizedSegment> segmentList,
                                     final SegmentEnum segmentType,
                                     final DataRecognizer dataRecognizer) {
        // A null recognizer, as returned by loadCustomRegexRecognizer for config-file labels, adds
        // nothing.
        if (dataRecognizer != null) {
            RecognizedSegment recognizerSegment = new RecognizedSegment();
            recognizerSegment.offset = recognizedConfig.getSensitivityLevel();
            recognizerSegment.rule = recognizedConfig.getSenLabelCode();
            recognizerSegment.segType = segmentType;
            recognizerSegment.recognizer = dataRecognizer;
            segmentList.add(recognizerSegment);
        }
    }

    /**
     * Create the RecognizedManager
     *
     * @return RecognizedManager
     */
    final IRecognizedManager parseRecognizer() {
        // Uses the cached config map, parsing it with this builder's context on first use.
        return parseRecognizer(getConfigRecognizer(context));
    }

    /**
     * Builds a fresh RecognizerManager from the given map and throws IllegalArgumentException for
     * a null map; an empty map yields a manager with no rules.
     */
    public IRecognizedManager parseRecognizer(Map<String, RecognizedConfig> recognizedConfigMap) {
        if (recognizedConfigMap == null) {
            throw new IllegalArgumentException("paramMap can not be null");
        }
        final Map<SegmentEnum, List<RecognizedSegment>> segmentListMap = new ConcurrentHashMap<SegmentEnum, List<RecognizedSegment>>(5);
        ConcurrentHashMap<String, List<RecognizedSegment>> ruleMapByType = new ConcurrentHashMap<String, List<RecognizedSegment>>(recognizedConfigMap.size());
        // <SenType, fieldNames>
        final HashMap<String, HashSet<String>> senType2ExcludeTagNames = new HashMap<String, HashSet<String>>(recognizedConfigMap.size());
        final HashMap<String, HashSet<String>> senType2IncludeTagNames = new HashMap<String, HashSet<String>>(recognizedConfigMap.size());

        Collection<RecognizedConfig> recognizedConfigCollection = recognizedConfigMap.values();
        for (RecognizedConfig rc : recognizedConfigCollection) {
            // Labels from the dynamic DB are loaded only when their label-object relation string
            // contains the COLUMN_VALUE value, and a null relation skips them; labels in every
            // other mode are always loaded.
            if (rc.getLabelConfigModeEnum() == LabelConfigModeEnum.LabeleFromDynamicDB) {
                if (rc.getRecognizeParam().getLabelObjectRelation() != null &&
                        rc.getRecognizeParam().getLabelObjectRelation().contains(EntityTypeBakEnum.COLUMN_VALUE.getValue().toString())) {
                    final List<RecognizedSegment> segmentList = this.loadRecognizer(rc, senType2IncludeTagNames, senType2ExcludeTagNames);
                    // Keyed by label code, so when two configs share a code only the later one's
                    // segments remain.
                    ruleMapByType.put(rc.getSenLabelCode(), segmentList);
                    for (RecognizedSegment dataRecognizerSegment : segmentList) {
                        addOneSimpleRecognizer(dataRecognizerSegment, segmentListMap);
                    }
                }
            } else {
                final List<RecognizedSegment> segmentList = this.loadRecognizer(rc, senType2IncludeTagNames, senType2ExcludeTagNames);
                ruleMapByType.put(rc.getSenLabelCode(), segmentList);
                for (RecognizedSegment dataRecognizerSegment : segmentList) {
                    addOneSimpleRecognizer(dataRecognizerSegment, segmentListMap);
                }
            }
        }
        return new RecognizerManager(ruleMapByType);
    }
}
