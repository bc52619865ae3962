/*
 * Loads a JSON rule configuration into per-type lists of rule segments, optionally runs one plugin
 * recognizer on its own thread pool, and finds sensitive text by splitting input into segments
 * whose tagged types select which rules run. reload decodes and validates the config, fixes the
 * region, loads language definitions, then rules, and only then records the version.
 * recognizeSegments submits the plugin task first, walks the text with a SegmentCursor while
 * running matching rules per segment, then merges plugin results, drops conflicting and nested
 * matches, deduplicates, sorts by start and records statistics. ruleMapByType is shared between
 * loading and recognition; its edits and the per-segment copy both lock this instance.
 */
package com.oplus.omes.pcc.ssdk.core;

import android.util.Log;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;
import com.oplus.omes.pcc.ssdk.constant.TokenierSelectEnum;
import com.oplus.omes.pcc.ssdk.core.plugin.IRecognizePlugin;
import com.oplus.omes.pcc.ssdk.entity.DataCost;
import com.oplus.omes.pcc.ssdk.entity.DynamicRecognitionConfig;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.entity.SegmentInfo;
import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;
import com.oplus.omes.pcc.ssdk.exception.ErrorCode;
import com.oplus.omes.pcc.ssdk.recognize.regex.CommonCustomRecognizer;
import com.oplus.omes.pcc.ssdk.statistic.FuncCostRecordTask;
import com.oplus.omes.pcc.ssdk.statistic.PccStatistic;
import com.oplus.omes.pcc.ssdk.util.GsonHolder;
import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;
import com.oplus.omes.pcc.ssdk.util.SdkLogger;
import com.oplus.omes.pcc.ssdk.util.SegmentTagger;
import com.oplus.omes.pcc.ssdk.util.SingleExecutor;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * 识别管理类，对外提供语义识别加载、配置等管理功能
 * 负责配置加载、规则编译、识别调度、扩展处理等
 * 识别管理类，负责配置加载、规则编译、识别调度、扩展处理等
 */
public final class RecognizerManager implements IRecognizedManager {

    // 初始化日志记录器
    static {
        // The logger object is not kept; the block only runs its constructor once, when the class
        // is first initialized, with the name from Class.toString, which carries the "class "
        // prefix.
        new SdkLogger(RecognizerManager.class.toString());
    }

    /** 自定义规则索引, key是type*/
    public ConcurrentHashMap<String, List<RecognizedSegment>> ruleIndex = null;

    /** 规则map, key是type */
    public ConcurrentHashMap<String, List<RecognizedSegment>> ruleMapByType;

    /** 自定义语种集合, key: languageName*/
    public ConcurrentHashMap<String, DynamicRecognitionConfig.LanguageUnicode> languageUnicodes;

    /** 类型归集 */
    public final HashMap<String, String[]> typeGroups = new HashMap<>();

    /** 当前配置版本 */
    public String version = "UNKNOWN";

    /** 当前配置地区 */
    public String region = "UNKNOWN";

    /** 接入的扩展插件，目前仅支持一个插件的接入 */
    public List<IRecognizePlugin> plugins;

    /** 插件是否可用 */
    public boolean isPluginEnable = false;

    /** nlpModel模型专用线程池 */
    public ThreadPoolExecutor nlpExecutor = null;

    /** 拒绝策略: 谁提交的进来,就让谁执行 */
    public final ThreadPoolExecutor.CallerRunsPolicy rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();

    /** 默认线程数量 */
    public final int dftThreadNum = Runtime.getRuntime().availableProcessors() * 2;


    /**
     * Only the index reference is stored; ruleMapByType and languageUnicodes stay null until
     * reload or loadRules creates them.
     */
    public RecognizerManager(ConcurrentHashMap<String, List<RecognizedSegment>> ruleIndex) {
        this.ruleIndex = ruleIndex;
    }

    @Override
    public List<MatchedText> recognize(String content) {
        // The shared counter field is incremented in place before saving, so the saved value is
        // the running total including this call.
        PccStatistic statistic = PccStatistic.instance;
        statistic.saveCount(++statistic.recognizeCount, "recCount");
        return recognize(content, TokenierSelectEnum.PunctuationCharTokenier);
    }

    @Override
    public List<MatchedText> recognize(String content, TokenierSelectEnum tokenierSelectEnum) {
        // Null or empty input returns a fresh mutable list before any plugin task, counter or
        // statistic is touched.
        if (content == null || content.isEmpty()) {
            return new ArrayList<>();
        }
        List<MatchedText> result = null;
        try {
            result = recognizeSegments(content);
            return result;
        } catch (DataRecognizedException dre) {
            String errMsg = String.format("recognize error, code: %d, message: %s, cause: %s", dre.getErrorCodeValue(), dre.getMessage(), dre.getCause());
            Log.e("pcc-sdk", errMsg);
            PccStatistic.instance.reportError(errMsg, dre.toString());
            throw dre;
        } catch (Exception e) {
            String errMsg = String.format("recognize unspecified error, e: %s, cause: %s", e.getMessage(), e.getCause());
            Log.e("pcc-sdk", errMsg);
            PccStatistic.instance.reportError(errMsg, new StringBuilder().append("exception:[").append(e.toString())
                    .append("]").toString());
            throw new DataRecognizedException(ErrorCode.BIZ_RECOGNIZE_ERROR, errMsg);
        }
    }

    @Override
    public void setLog(Level level) {
        // A null level is ignored, leaving the current log setup in place.
        if (level == null) {
            return;
        }
        RecognizedBuilder.createLog(level);
    }

    @Override
    public void configLogSwitch(boolean logEnabled) {
        RecognizedBuilder.setPrintLogFlags(logEnabled);
    }

    /**
     * 加载配置
     * @param dynamicConfig  json的byte表现
     */
    @Override
    public void reload(byte[] dynamicConfig, String region) {
        // Every failure here, including the typed error from validateConfig, is rewrapped as
        // SYS_CONFIG_LOAD_ERROR carrying only the message.
        try {
            String content = new String(dynamicConfig, StandardCharsets.UTF_8);
            DynamicRecognitionConfig config = GsonHolder.gson.fromJson(content, DynamicRecognitionConfig.class);

            // The same-version check returns before the region is updated, so calling again with a
            // new region but the same version does not re-filter rules; because version starts as
            // "UNKNOWN", a config carrying that string is also skipped.
            if (version.equals(config.getVersion())) {
                Log.i("pcc-sdk", "dynamic config [" + config.getVersion() + "] already loaded...");
                return;
            }

            Log.i("pcc-sdk", "dynamic config [" + config.getVersion() + "] start load..., old version [" + version + "]");

            if (ruleMapByType == null) {
                ruleMapByType = new ConcurrentHashMap<>();
            }

            if (languageUnicodes == null) {
                languageUnicodes = new ConcurrentHashMap<>();
            }

            // Validation runs before region, suffixes, languages or rules change, so an invalid
            // config leaves the loaded state as it was.
            validateConfig(config);

            // An explicit non-empty region wins; null or empty falls back to the helper's region,
            // and loadRules reads this field to filter rules.
            if (!ConfigUtils.isStringEmpty(region)) {
                this.region = region;
            } else {
                this.region = RecognitionHelper.getRegion();
            }
            Log.i("pcc-sdk", "local region: " + this.region);

            // 加载后缀
            List<String> mergedSegmentKeys = config.getMergedSegmentKeys();
            // An empty or missing suffix list keeps the previous suffixes. Languages are loaded
            // next and must come before rules, because loadRules reads languageUnicodes to
            // register ALL types per language.
            if (!ConfigUtils.isCollectionEmpty(mergedSegmentKeys)) {
                synchronized (RecognitionHelper.class) {
                    RecognitionHelper.suffixes = mergedSegmentKeys;
                }
            }

            // 加载自定义语种
            loadLanguageUnicodes(config.getLanguageUnicodes());

            // 加载自定义规则
            loadRules(config.getRules());

            // 刷新当前配置版本
            this.version = config.getVersion();
            // version is assigned only after both loads finish, so a failure partway keeps the old
            // version and a retry with the same config is not skipped, although rule lists may
            // already hold changes from that attempt.
            Log.i("pcc-sdk", "dynamic config [" + config.getVersion() + "] load finished..., current version [" + this.version + "]");
        } catch (Exception e) {
            String logstr = "load config throe exception, e: " + e.getMessage();
            Log.e("pcc-sdk", logstr);
            throw new DataRecognizedException(ErrorCode.SYS_CONFIG_LOAD_ERROR, logstr);
        }
    }

    /**
     * 加载匹配规则
     * @param rules 匹配规则
     */
    public synchronized void loadRules(List<DynamicRecognitionConfig.Rule> rules) {
        // Being synchronized on this instance, this shares a monitor with removeRulesById and the
        // rule copy in recognizeSegments; a null rule list fails at rules.size().
        if (ruleMapByType == null) {
            ruleMapByType = new ConcurrentHashMap<>();
        }
        // Every id in the config is recorded, including rules filtered out below, and the final
        // pruning pass uses this list to drop ids no longer present.
        List<String> ruleIds = new ArrayList<>(rules.size());
        for (DynamicRecognitionConfig.Rule rule : rules) {
            ruleIds.add(rule.getId());
            //检查当前规则是否需要处理
            //过滤当前地区 规则不生效
            if (ConfigUtils.isListNotEmpty(rule.getDisRegions()) && rule.getDisRegions().contains(region)) {
                removeRulesById(rule.getId());
                continue;
            }
            //没有生效地区，规则不生效
            if (ConfigUtils.isCollectionEmpty(rule.getEnRegions())) {
                removeRulesById(rule.getId());
                continue;
            }
            //生效地区包含当前地区或支持所有地区时规则生效
            if (rule.getEnRegions().contains("*") || rule.getEnRegions().contains(region)) {
                // Earlier entries for this id are removed before new ones are added, so a reload
                // replaces rather than duplicates the rule's segments.
                removeRulesById(rule.getId());
                List<String> types = rule.getPreCheckTypes();
                // One recognizer instance is built per rule and shared by the segments created for
                // each of its preCheckTypes.
                CommonCustomRecognizer customRecognizer = new CommonCustomRecognizer(rule);
                for (String type : types) {
                    RecognizedSegment segmentRule = new RecognizedSegment();
                    segmentRule.id = rule.getId();
                    segmentRule.rule = rule.getName();
                    segmentRule.score = rule.getPriority();
                    segmentRule.sensitiveLevel = rule.getSensitiveLevel();
                    segmentRule.senType = rule.getSensitiveType();
                    segmentRule.recognizer = customRecognizer;
                    // A type starting with "ALL" is also filed under the CN type name:
                    // String.replace swaps every "ALL" occurrence, so "ALL_X" becomes the CN name
                    // followed by "_X". The same segment is still added under the original "ALL"
                    // key below.
                    if (type.startsWith("ALL")) {
                        String cnType = type.replace("ALL", SegmentEnum.CN.getTypeName());
                        if (ruleMapByType.containsKey(cnType)) {
                            ruleMapByType.get(cnType).add(segmentRule);
                        } else {
                            List<RecognizedSegment> ruleList = new ArrayList<>();
                            ruleList.add(segmentRule);
                            ruleMapByType.put(cnType, ruleList);
                        }
                        // 支持通用类型, 指定多语言
                        if (languageUnicodes != null && languageUnicodes.size() > 0) {
                            // Each language entry is handed to RecognizerRegistrar together with
                            // this manager, the original type and the segment; this only happens
                            // when languages were loaded first.
                            languageUnicodes.entrySet().forEach(new RecognizerRegistrar(this, type, segmentRule));
                        }
                    }

                    // Lists are appended to, not replaced. If an id is reloaded, the entries added
                    // earlier were already removed before its new entries are added.
                    if (ruleMapByType.containsKey(type)) {
                        ruleMapByType.get(type).add(segmentRule);
                    } else {
                        List<RecognizedSegment> ruleList = new ArrayList<>();
                        ruleList.add(segmentRule);
                        ruleMapByType.put(type, ruleList);
                    }
                }
            } else {
                // Rules whose enabled regions exclude the current region also lose any previously
                // registered entries.
                removeRulesById(rule.getId());
            }

        }
        /*替换数据源, 移除不存在的规则*/
        synchronized (this) {
            // Segments whose id is absent from the new config are pruned from every list; type
            // keys whose lists become empty are kept. The block re-enters the monitor already held
            // by this method.
            if (ruleMapByType != null && !ruleMapByType.isEmpty()) {
                ruleMapByType.entrySet().forEach(e -> {
                    List<RecognizedSegment> tempRules = e.getValue();
                    tempRules.removeIf(segmentRule -> !ruleIds.contains(segmentRule.id));
                });
            }
        }
    }

    /**
     * 移除某一个配置规则
     * @param id  规则id
     */
    public synchronized void removeRulesById(String id) {
        // With no rules loaded this is a no-op; otherwise the id is removed from every type's
        // list, and keys stay even when their list ends up empty.
        if (this.ruleMapByType == null || this.ruleMapByType.isEmpty()) {
            return;
        }
        this.ruleMapByType.entrySet().forEach(entry -> {
            List<RecognizedSegment> rules = entry.getValue();
            rules.removeIf(segmentRule -> segmentRule.id.equals(id));
        });
    }

    /**
     * Fields are checked in a fixed order and the first missing one is reported; any other
     * exception thrown while checking, such as a null entry in the rule list, is also wrapped as
     * BIZ_INVALID_CONFIG_ERROR. Region lists are not checked here, since loadRules treats empty
     * enabled regions as a disabled rule.
     */
    public static void validateConfig(DynamicRecognitionConfig config) {
        try {
            if (config.getVersion() == null) {
                throw new IllegalArgumentException("config version can not be null");
            }
            if (config.getRules() == null || config.getRules().isEmpty()) {
                throw new IllegalArgumentException("custom rules can not be null");
            }
            for (DynamicRecognitionConfig.Rule rule : config.getRules()) {
                if (rule.getId() == null) {
                    throw new IllegalArgumentException("rule id can not be null");
                }
                if (rule.getName() == null) {
                    throw new IllegalArgumentException("rule:[" + rule.getId() + "], name can not be null");
                }
                if (rule.getPreCheckTypes() == null || rule.getPreCheckTypes().isEmpty()) {
                    throw new IllegalArgumentException("rule:[" + rule.getId() + "], preCheckTypes can not be null");
                }
                if (rule.getSensitiveType() == null) {
                    throw new IllegalArgumentException("rule:[" + rule.getId() + "], sensitiveType can not be null");
                }
                if (rule.getSensitiveLevel() == null) {
                    throw new IllegalArgumentException("rule:[" + rule.getId() + "], sensitiveLevel can not be null");
                }
                if (rule.getPriority() == null) {
                    throw new IllegalArgumentException("rule:[" + rule.getId() + "], priority can not be null");
                }
                if (rule.getRegex() == null) {
                    throw new IllegalArgumentException("rule:[" + rule.getId() + "], regex can not be null");
                }
            }
        } catch (Exception e) {
            throw new DataRecognizedException(ErrorCode.BIZ_INVALID_CONFIG_ERROR, e.getMessage());
        }
    }

    public void loadLanguageUnicodes(List<DynamicRecognitionConfig.LanguageUnicode> languageUnicodes) {
        // This lazy creation only matters when the list is non-empty; a null or empty list
        // replaces the map with a new empty one, clearing every previously loaded language.
        if (this.languageUnicodes == null) {
            this.languageUnicodes = new ConcurrentHashMap<>();
        }
        if (ConfigUtils.isCollectionEmpty(languageUnicodes)) {
            this.languageUnicodes = new ConcurrentHashMap<>();
            return;
        }
        // Entries are merged by name: a later entry with the same name overwrites an earlier one,
        // and languages from earlier loads that are not listed again remain.
        for (DynamicRecognitionConfig.LanguageUnicode lud : languageUnicodes) {
            this.languageUnicodes.put(lud.getName(), lud);
        }
    }

    /**
     * 加载插件，仅支持一个插件
     * @param irp 插件
     * @param threadNum 线程数量
     * @return true-加载成功, false: 加载失败
     */
    @Override
    public boolean loadRecognizePlugin(IRecognizePlugin irp, Integer threadNum) {
        // The list is synchronized and only ever holds one plugin. The multi-plugin check sits
        // outside the try, so its RuntimeException reaches the caller; since release does not
        // clear the list, a load after release also fails here.
        if (this.plugins == null) {
            this.plugins = Collections.synchronizedList(new ArrayList<>());
        }
        if (!this.plugins.isEmpty()) {
            throw new RuntimeException("当前不支持运行多个识别插件");
        }
        try {
            // A plugin that reports a failed init is not registered and no pool is created;
            // exceptions from init or pool creation are reported and turned into false.
            boolean init = irp.init();
            Log.i("pcc-sdk", "plugin: [" + irp.name() + "] init, result: [" + init + "]");
            if (!init) {
                return false;
            }

            // The pool is created before the plugin is added and the flag is set, so recognition
            // never sees an enabled plugin without an executor.
            initThreadPool(threadNum);

            this.plugins.add(irp);
            this.isPluginEnable = true;

            return true;
        } catch (Exception e) {
            String errMsg = String.format("load nlpModel error, e: %s, cause: %s", e.getMessage(), e.getCause());
            String report = String.format("threadNum:[%d], exception:[%s]", threadNum, e);
            PccStatistic.instance.reportError(errMsg, report);
            return false;
        }
    }

    /**
     * 初始化线程
     * @param threadNum 线程数量
     */
    public void initThreadPool(Integer threadNum) {
        // A null count uses dftThreadNum, for example 8 on a 4-core device. An existing pool with
        // the same core size is reused.
        int tn = threadNum != null ? threadNum : dftThreadNum;
        if (this.nlpExecutor != null && tn == this.nlpExecutor.getCorePoolSize()) {
            return;
        }
        Log.i("pcc-sdk", String.format("NLP ThreadPool init, coreSize: %d, dftSize: %d", tn, dftThreadNum));
        // For a count of 4 the pool has 4 core and 9 max threads, keeps idle extra threads for 300
        // seconds and queues up to 100 tasks; extra threads start only when the queue is full, and
        // beyond that the submitting thread runs the plugin itself.
        this.nlpExecutor = new ThreadPoolExecutor(tn, tn+5, 300, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(100), rejectedExecutionHandler);
    }

    /**
     * 移除某一个载入的插件
     * @param irp 插件
     * @return true-移除成功, false: 移除失败
     */
    @Override
    public boolean removePlugin(IRecognizePlugin irp) {
        // The flag is cleared first so new recognitions stop submitting plugin tasks. Plugins are
        // matched by class, not by instance, so any loaded plugin of the same class is removed.
        this.isPluginEnable = false;
        this.plugins.removeIf(plugin -> plugin.getClass().equals(irp.getClass()));
        int pos = 0;
        int maxPos = 100;
        // 最大等待时间: 10s, 超时强制退出
        while (pos < maxPos && nlpExecutor.getActiveCount() > 0) {
            String.format("count: [%d], running nlp task: [%d], waiting......", pos, nlpExecutor.getActiveCount());
            pos += 1;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("pcc-sdk", "nlp ThreadPool error, sleep error" + e.getMessage());
            }
        }
        // shutdown lets queued tasks finish but does not wait for them; the result reported is the
        // plugin's own destroy result.
        nlpExecutor.shutdown();
        nlpExecutor = null;
        return irp.destroy();
    }

    /**
     * 资源释放
     */
    @Override
    public void release() {
        // Plugins are destroyed but stay in the list, and the pool is shut down.
        if (ConfigUtils.isListNotEmpty(this.plugins)) {
            this.isPluginEnable = false;
            for (IRecognizePlugin plugin : this.plugins) {
                plugin.destroy();
            }
        }
        // The pool shutdown does not block, and clearing the reference makes a later
        // loadRecognizePlugin build a new pool.
        if (this.nlpExecutor != null) {
            this.nlpExecutor.shutdown();
            this.nlpExecutor = null;
        }
    }

    /**
     * 对文本分词并执行规则识别
     * @param text 待识别文本
     * @return 识别结果
     */
    public List<MatchedText> recognizeSegments(String text) {
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }

        long nlpTaskStart = 0L;
        long pluginCost = 0L;
        Future<List<MatchedText>> nlpFuture = null;
        // The plugin task is submitted before tokenizing so it runs in parallel with the rule
        // pass; only the first plugin in the list is used.
        if (this.isPluginEnable && ConfigUtils.isListNotEmpty(plugins)) {
            IRecognizePlugin plugin = plugins.get(0);
            nlpTaskStart = System.nanoTime();
            // 这里未设置超时
            nlpFuture = this.nlpExecutor.submit(() -> plugin.recognize(text));
        }

        // The input length is used only for the cost record sent at the end.
        int len = text.length();
        DataCost dataCost = new DataCost();
        // rList and matchTexts refer to the same list until matchTexts is replaced by the sorted
        // copy, so plugin results added to rList are seen through matchTexts.
        List<MatchedText> rList = new LinkedList<>();
        List<MatchedText> matchTexts = rList;
        // Both counters add up nanoseconds across segments and are turned into microseconds only
        // when the cost record is built.
        long tokenizer = 0L;
        long config = 0L;
        SegmentCursor segmentCursor = new SegmentCursor(text, this.languageUnicodes);
        while (true) {
            // The text is read from the cursor on each pass; recognition ends once the cursor
            // position reaches its length.
            String cursorText = segmentCursor.text;
            if (cursorText == null
                    || cursorText.length() == 0
                    || segmentCursor.currentPos >= cursorText.length()) {
                dataCost.setRecognizeCost(config);
                dataCost.setTokenizeCost(tokenizer);
                ConfigUtils.isCollectionEmpty(matchTexts);

                // The future is only non-null if the plugin was enabled when recognition began,
                // so its result is awaited exactly then.
                if (nlpFuture != null) {
                    try {
                        // get blocks with no timeout until the plugin finishes, and its matches
                        // join the rule matches before any filtering.
                        List<MatchedText> nlpResult = nlpFuture.get();
                        if (ConfigUtils.isListNotEmpty(nlpResult)){
                            rList.addAll(nlpResult);
                        }
                        // Plugin cost runs from submission to result, in microseconds, so it
                        // includes time spent waiting in the pool queue.
                        pluginCost = (System.nanoTime() - nlpTaskStart) / 1000;
                        Log.i("pcc-sdk", "nlp plugin result cost: [" + pluginCost + "] us");
                    } catch (ExecutionException e) {
                        String errMsg = String.format("nlpModel execute recognize error, e: %s, cause: %s", e.getMessage(), e.getCause());
                        Log.e("pcc-sdk", errMsg);
                        e.toString();
                        throw new DataRecognizedException(ErrorCode.BIZ_PLUGIN_EXECUTE_ERROR, errMsg);
                    } catch (InterruptedException e) {
                        String errMsg = String.format("nlpModel recognize interrupt err, e: %s, cause: %s", e.getMessage(), e.getCause());
                        Log.e("pcc-sdk", errMsg);
                        e.toString();
                        throw new DataRecognizedException(ErrorCode.BIZ_PLUGIN_INTERRUPT_ERROR, errMsg);
                    }
                }

                // When neither rules nor the plugin matched anything, the call counts as
                // non-sensitive and returns the empty list.
                if (ConfigUtils.isCollectionEmpty(matchTexts)) {
                    PccStatistic noneSenseStatistic = PccStatistic.instance;
                    noneSenseStatistic.saveCount(++noneSenseStatistic.noneSenseCount, "noneSenseCount");
                    return rList;
                }

                // 先处理前面排序
                if (rList.size() != 0) {
                    // At this point rList is never empty, so the sort always runs. Stream sorting
                    // is stable, so matches with equal starts keep their insertion order: rule
                    // matches by segment and score, then plugin matches.
                    matchTexts = (List<MatchedText>) matchTexts.stream()
                            .sorted(Comparator.comparingInt(new MatchedTextStartFunction())).collect(Collectors.toList());
                }

                /* 过滤地址类型与名字类型的冲突结果 */
                List<MatchedText> matchedTextList = (List<MatchedText>) matchTexts.stream()
                        .filter(new AddressTypeFilter()).collect(Collectors.toList());
                List<MatchedText> filteredTexts = (List<MatchedText>) matchTexts.stream()
                        .filter(new NameExclusionFilter(matchedTextList)).collect(Collectors.toList());
                /* 重叠优先逻辑:
                 * 前面规则排序过, 前一个规则[start1 ~ end1], 后一个规则[start2 ~ end2]
                 * 1. start2 >= start1 的同时 end2 <= end1, 那么把第二个规则添加到移除列表中
                 * 2. start1 >= start2 的同时 end1 <= end2, 那么移除前一个规则
                 * */
                List<MatchedText> removeList = new LinkedList<>();
                MatchedText lastTemp = null;
                for (MatchedText tempRule: filteredTexts) {
                    if (lastTemp == null) {
                        // 第一组数据
                        lastTemp = tempRule;
                        continue;
                    }

                    // Each match is compared only with the last kept one. Example with spans
                    // [0,10], [2,5], [3,12]: [2,5] lies inside [0,10] and is dropped, so [0,10]
                    // stays the reference; [3,12] only partly overlaps, so both are kept. Two
                    // equal spans drop the second.
                    if (lastTemp.getStart() <= tempRule.getStart() && lastTemp.getEnd() >= tempRule.getEnd()) {
                        removeList.add(tempRule);
                        continue;
                    } else if (lastTemp.getStart() >= tempRule.getStart() && lastTemp.getEnd() <= tempRule.getEnd()) {
                        removeList.add(lastTemp);
                    }
                    lastTemp = tempRule;
                }
                // List.remove takes out the first element equal to each entry, so removal follows
                // MatchedText's equals.
                removeList.forEach(removeRule -> filteredTexts.remove(removeRule));

                // 类型分组判断
                if (filteredTexts.size() != 0) {
                    Iterator<MatchedText> it = filteredTexts.iterator();
                    Set<String> typeNames = new HashSet<>(10);

                    // Every name listed in any typeGroups value is collected, and matches whose
                    // sensitive type is among them are dropped below.
                    this.typeGroups.values().forEach(it1 -> typeNames.addAll(Arrays.asList(it1)));
                    String temp = null;
                    while (it.hasNext()) {
                        MatchedText rule = it.next();
                        String senType = rule.getSenType();
                        if (typeNames.contains(senType)) {
                            it.remove();
                            temp = senType;
                        }

                        // 排除指定域名的邮箱
                        String str = rule.getText().toLowerCase();
                        if (str.contains("@company.example")) {
                            it.remove();
                        }

                        if (this.typeGroups.containsKey(senType)) {
                            RecognizedSegment segRule = this.ruleIndex.get(senType).get(0);
                            // 分组类型不支持当前处理器
                            if (segRule.recognizer != null) {
                                throw new ClassCastException();
                            }
                            if (temp != null) {
                                throw new NullPointerException();
                            }
                            BigDecimal selected = new BigDecimal(0);
                            throw new NullPointerException();
                        }
                    }
                }

                // 去重并按起始位置排序
                Set<MatchedText> vSet = new HashSet<>(filteredTexts);
                List<MatchedText> result = new ArrayList<>(vSet);
                Collections.sort(result, new StartOffsetComparator());

                /* 计算当前敏感识别总数 */
                PccStatistic senseStatistic = PccStatistic.instance;
                // The sensitive count uses the list before deduplication, so it can be larger than
                // the number of results returned.
                int senseSize = filteredTexts.size();
                senseStatistic.saveCount(senseStatistic.senseCount += senseSize, "senseCount");
                /* 命中类型次数统计 */
                HashMap<String, Integer> dataSource = new HashMap<>();
                // SenTypeCounter tallies matches per sensitive type into dataSource, and each
                // tally is then handed to StatisticSubmitter.
                filteredTexts.forEach(new SenTypeCounter(dataSource));
                dataSource.forEach(new StatisticSubmitter());
                /* 函数总耗时 */
                PccStatistic costStatistic = PccStatistic.instance;
                long tokenizeCostUs = dataCost.getTokenizeCost() / 1000;
                long recognizeCostUs = dataCost.getRecognizeCost() / 1000;
                // The cost record is queued on the single background executor, so recognition
                // returns without waiting for it to be written.
                SingleExecutor taskExecutor = SingleExecutor.getInstance();
                taskExecutor.executor.execute(new FuncCostRecordTask(costStatistic, len, tokenizeCostUs,
                        recognizeCostUs, pluginCost));
                return result;
            }

            long tokenizerCurStartAt = System.nanoTime();
            StringBuilder stringBuilder = new StringBuilder();
            SegmentInfo basicSegment = new SegmentInfo();
            // The segment's own type list is filled in place by collectSegmentTags below, so the
            // same list object travels with the segment.
            List<String> typeNamesx = basicSegment.getWordTypes();
            basicSegment.setStartIndex(segmentCursor.currentPos);
            // A value of -1 means no pending start, so the start of this segment is remembered for
            // a later suffix merge.
            if (segmentCursor.lastStartIndex == -1) {
                segmentCursor.lastStartIndex = segmentCursor.currentPos;
            }
            boolean matchSuffix = false;
            // A suffix merge is considered only when the previous word received types; any error
            // from the suffix check counts as no match.
            if (segmentCursor.lastWord != null && segmentCursor.lastWordTypes != null
                    && segmentCursor.lastWordTypes.size() > 0) {
                try {
                    matchSuffix = RecognitionHelper.hasSuffixMatch(segmentCursor.lastWord);
                } catch (Exception e) {
                    matchSuffix = false;
                }
            }
            char pre = 'z';
            while (segmentCursor.currentPos < cursorText.length()) {
                char c = cursorText.charAt(segmentCursor.currentPos);
                // ASCII and full-width commas and semicolons and the ideographic full stop are
                // kept as the last character of the segment and end it; CR, LF and space follow
                // the rules below.
                if (c == ',' || c == ';'
                        || c == '\uff0c' || c == '\uff1b'
                        || c == '\u3002'
                        || c == '\r' || c == '\n'
                        || c == ' ') {
                    if (c != '\r' && c != '\n' && c != ' ') {
                        stringBuilder.append(c);
                        segmentCursor.currentPos++;
                        break;
                    }
                    // Whitespace does not split digit-digit, digit-letter or letter-digit runs, so
                    // "138 0013" stays one segment; in every other case the whitespace is kept as
                    // the last character and ends the segment.
                    if (segmentCursor.currentPos < cursorText.length() - 1) {
                        if (SegmentEnum.NUMBER.matches(pre) && SegmentEnum.NUMBER.matches(cursorText.charAt(segmentCursor.currentPos + 1))) {
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                        } else if (SegmentEnum.NUMBER.matches(pre) && SegmentEnum.LETTER.matches(cursorText.charAt(segmentCursor.currentPos + 1))) {
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                        } else if (SegmentEnum.LETTER.matches(pre) && SegmentEnum.NUMBER.matches(cursorText.charAt(segmentCursor.currentPos + 1))) {
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                        } else {
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                            break;
                        }
                    } else {
                        // At the final character, whitespace after a digit is appended without a
                        // break; the loop ends anyway because the text is used up.
                        if (SegmentEnum.NUMBER.matches(pre)){
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                        } else {
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                            break;
                        }
                    }
                } else {
                    if (c == '.' || c == '$') {
                        // A '.' or '$' right after a CN character, and not at the last position,
                        // is kept and ends the segment.
                        boolean isSpot = segmentCursor.currentPos >= 1
                                && segmentCursor.currentPos < cursorText.length() - 1
                                && SegmentEnum.CN.matches(cursorText.charAt(segmentCursor.currentPos - 1));
                        if (isSpot) {
                            stringBuilder.append(c);
                            segmentCursor.currentPos++;
                            break;
                        }
                    }

                    stringBuilder.append(c);
                    segmentCursor.currentPos++;
                }
                pre = c;
            }

            ConcurrentHashMap<String, DynamicRecognitionConfig.LanguageUnicode> cursorLanguages = segmentCursor.languageUnicodes;
            // The returned flag chooses between the three branches below, and every branch reuses
            // typeNamesx.
            boolean normal = SegmentTagger.collectSegmentTags(typeNamesx, cursorLanguages, stringBuilder.toString());

            if (!normal && segmentCursor.currentPos >= cursorText.length()) {
                // The merged word starts at the pending start minus the previous word's length:
                // with lastStartIndex 10 and lastWord "ab" it starts at 8. The current word,
                // without the prefix, becomes the new lastWord.
                if (matchSuffix) {
                    String currentWord = stringBuilder.toString();
                    stringBuilder.insert(0, segmentCursor.lastWord);
                    basicSegment.setStartIndex(segmentCursor.lastStartIndex - segmentCursor.lastWord.length());
                    segmentCursor.lastWord = currentWord;
                    SegmentTagger.collectSegmentTags(typeNamesx, cursorLanguages, stringBuilder.toString());
                    segmentCursor.lastStartIndex = -1;
                    basicSegment.setWord(stringBuilder.toString());
                    basicSegment.setWordTypes(typeNamesx);
                } else {
                    // Without a suffix merge, no word is set on this segment, so the checks below
                    // decide whether it is skipped.
                    segmentCursor.lastStartIndex = -1;
                    basicSegment.setWordTypes(typeNamesx);
                }
            } else if (!normal) {
                if (matchSuffix) {
                    String currentWord = stringBuilder.toString();
                    stringBuilder.insert(0, segmentCursor.lastWord);
                    basicSegment.setStartIndex(segmentCursor.lastStartIndex - segmentCursor.lastWord.length());
                    segmentCursor.lastWord = currentWord;
                    SegmentTagger.collectSegmentTags(typeNamesx, cursorLanguages, stringBuilder.toString());
                    segmentCursor.lastStartIndex = -1;
                    basicSegment.setWord(stringBuilder.toString());
                    basicSegment.setWordTypes(typeNamesx);
                } else {
                    // The cursor builds the segment itself in this case and may keep its own
                    // pending state for later passes.
                    basicSegment = segmentCursor.nextSegment(stringBuilder, basicSegment);
                }
            } else {
                if (matchSuffix) {
                    String currentWord = stringBuilder.toString();
                    stringBuilder.insert(0, segmentCursor.lastWord);
                    basicSegment.setStartIndex(segmentCursor.lastStartIndex - segmentCursor.lastWord.length());
                    segmentCursor.lastWord = currentWord;
                    SegmentTagger.collectSegmentTags(typeNamesx, cursorLanguages, stringBuilder.toString());
                } else {
                    // A normal word with no merge becomes the candidate prefix for the next
                    // segment, together with its types.
                    segmentCursor.lastWord = stringBuilder.toString();
                    segmentCursor.lastWordTypes = typeNamesx;
                }
                // The pending start is cleared after every normal segment, so the next pass
                // records a fresh start.
                segmentCursor.lastStartIndex = -1;
                basicSegment.setWord(stringBuilder.toString());
                basicSegment.setWordTypes(typeNamesx);
            }

            long tokenizerCurEndAt = System.nanoTime();
            // Only splitting and tagging time is counted as tokenizer cost; rule time is counted
            // separately below.
            tokenizer += (tokenizerCurEndAt - tokenizerCurStartAt);

            // Segments with no word or no types are skipped, so no rules run on them.
            if (ConfigUtils.isStringEmpty(basicSegment.getWord())) {
                continue;
            }

            if (basicSegment.getWordTypes() == null || basicSegment.getWordTypes().size() == 0) {
                continue;
            }

            List<RecognizedSegment> recognizedSegmentList = new ArrayList<>();

            for (String wordType : basicSegment.getWordTypes()) {
                if (!ruleMapByType.containsKey(wordType)) {
                    continue;
                }
                // Each type's list is copied under the same monitor that loadRules and
                // removeRulesById hold, so a reload cannot change a list halfway through the copy.
                synchronized (this) {
                    recognizedSegmentList.addAll(ruleMapByType.get(wordType));
                }
            }

            if (ConfigUtils.isCollectionEmpty(recognizedSegmentList)) {
                continue;
            }

            // distinct collapses a segment reached through several types, such as an ALL key and
            // its CN variant, and the sort gives the order ScoreDescComparator defines; every rule
            // still runs, and overlaps are settled later.
            List<RecognizedSegment> tmp = (List<RecognizedSegment>) recognizedSegmentList.stream()
                    .distinct()
                    .sorted(new ScoreDescComparator())
                    .collect(Collectors.toList());

            long configStartAt = System.nanoTime();
            for (RecognizedSegment segRule : tmp) {
                // The segment's start offset is passed with the word so each rule can report
                // positions within the whole text rather than within the segment.
                List<MatchedText> result = segRule.recognizer.recognize(basicSegment.getWord(),
                        basicSegment.getStartIndex(),
                        segRule
                );

                if (!ConfigUtils.isListNotEmpty(result)) {
                    continue;
                }
                rList.addAll(result);
            }
            long configEndAt = System.nanoTime();
            // Rule time is added up over all segments and stored as the recognize cost when the
            // loop ends.
            config+=(configEndAt - configStartAt);
        }
    }

}
