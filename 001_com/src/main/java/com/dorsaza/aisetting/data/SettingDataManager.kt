/*
 * Finds the AI setting entries that installed apps declare, filters them and groups them into
 * categories for the settings page, then hands the result to a listener or to the persisted cache.
 * getAndSetMetaDataInfos is the hub: it scans activity meta-data, parses each entry's
 * "type.name.status" conditions, saves the scan, and then does one of two things. With a
 * DataListener set, it either sends the built-in fallback lists or runs loadReminderData followed
 * by filterAndSetListMap and sends a copy of settingListMap. Without one, it patches the cached
 * filtered lists. settingListMap is the shared state: category keys "1", "2" and "3" hold filtered
 * entries, and "000" holds reminder entries.
 */
package com.dorsaza.aisetting.data

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.util.Log
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.AdviceUtils
import com.dorsaza.aisetting.bean.MetadataInfo
import com.dorsaza.aisetting.bean.SettingsInfo
import com.dorsaza.aisetting.bean.ThreePartFormat
import dataprovider.DataListener
import dataprovider.MetadataInfoComparator
import ums.util.BundleUtil
import ums.util.IntentUtil
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow

/**
 * 设置数据管理类
 * 负责设置页面数据的加载和刷新
 */
class SettingDataManager {
    /**
     * Holds the singleton and helpers that need no instance state, so they can be called from any
     * thread without the manager.
     */
    companion object {
        private const val SYSTEM_AI_WRITER_PACKAGE_NAME = "com.oplus.aiwriter"
        private const val TAG = "SettingDataManager"

        /**
         * Exposed as a plain static field through JvmField; getInstance creates it lazily.
         */
        @JvmField
        @Volatile
        var instance: SettingDataManager? = null
        
        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two racing callers from both creating one.
         */
        fun getInstance(): SettingDataManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SettingDataManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * Any Throwable from the feature manager is logged and treated as "not supported", so this
         * returns false rather than throwing.
         */
        fun checkOplusFeature(feature: String?): Boolean {
            var isSupport = false
            try {
                isSupport = OplusFeatureConfigManager.getInstance().hasFeature(feature)
            } catch (e: Throwable) {
                LogUtils2.LogFacade.error(TAG, "checkOplusFeature is failed")
            }
            return isSupport
        }

        /**
         * Removes every '[' and ']' anywhere in the string, not only at the ends, so "[a]b]"
         * becomes "ab".
         */
        fun stripBrackets(input: String): String {
            return input.replace("[", "").replace("]", "")
        }

        /**
         * Reads an integer from a system setting (key "setting") or from a feature source (any
         * other key), then compares it with the wanted status. A missing or unreadable value
         * counts as 0.
         */
        fun getConfigurationValue(
            key: String?,
            threePartFormat: ThreePartFormat?
        ): Boolean {
            var configurationValueResult = 0
            // A null format means the entry sets no condition, so it passes.
            if (null == threePartFormat) {
                return true
            }
            if ("setting" == key) { //系统设置，states or setting
                val type = threePartFormat.type
                val name = threePartFormat.name
                try {
                    // "global" and "secure" pick those tables and any other type falls back to
                    // Settings.System. A setting that does not exist reads as the default 0.
                    when (type) {
                        "global" -> {
                            configurationValueResult = Settings.Global.getInt(
                                UmsEnv.getApplicationContext().contentResolver,
                                name,
                                0
                            )
                        }
                        "secure" -> {
                            configurationValueResult = Settings.Secure.getInt(
                                UmsEnv.getApplicationContext().contentResolver,
                                name,
                                0
                            )
                        }
                        else -> { //system
                            configurationValueResult = Settings.System.getInt(
                                UmsEnv.getApplicationContext().contentResolver,
                                name,
                                0
                            )
                        }
                    }
                } catch (e: Throwable) {
                    LogUtils2.LogFacade.error(TAG, "getSettingValue is failed")
                }
            } else { //配置 status
                val type = threePartFormat.type
                val name = threePartFormat.name
                // The app feature is read as a string and parsed. A non-numeric string throws, is
                // caught and logged, and leaves the value at 0.
                if (type == "app") { //Application
                    val context = UmsEnv.getApplicationContext()
                    try {
                        val feature = AppFeatureProviderUtils.getStringForFeature(
                            context.contentResolver,
                            name, "int"
                        )
                        if (feature != null) {
                            configurationValueResult = Integer.parseInt(feature)
                        } else {
                            configurationValueResult = 0
                            Log.e("AppFeatureProviderUtils", "getInt: getStringForFeature return null")
                        }
                    } catch (e: Throwable) {
                        LogUtils2.LogFacade.error(TAG, "checkAppFeature is failed")
                    }
                } else if (type == "oplus") {
                    // An Oplus feature is a presence flag: present maps to 1, absent or failing
                    // maps to 0. Types other than "app" and "oplus" stay at 0.
                    if (checkOplusFeature(name)) {
                        configurationValueResult = 1
                    }
                }
            }
            var statusResult: Boolean
            // Status "enable" passes only when the value is exactly 1. Any other status, including
            // null, passes only when the value is 0. For example, a setting that reads 2 fails
            // both ways.
            if ("enable" == threePartFormat.status) {
                statusResult = configurationValueResult == 1
            } else {
                statusResult = configurationValueResult == 0
            }
            LogUtils2.LogFacade.debug(
                TAG,
                "getConfigurationValue , name = " + threePartFormat.name + " statusResult = " + statusResult
            )
            return statusResult
        }

        /**
         * Splits "type.name.status" at the first two dots and strips the brackets from each part.
         * For example, "[secure].[my_key].[enable]" gives type "secure", name "my_key" and status
         * "enable".
         */
        fun parseThreePartsFormat(threePartsFormat: String?): ThreePartFormat? {
            var type: String? = null
            var name: String? = null
            var status: String? = null
            if (threePartsFormat.isNullOrEmpty()) {
                return null
            }
            var type_start_position = 0
            // If there is no dot at all, this is -1, the name search starts at 0 and also finds
            // -1, so the check below returns null for that case too.
            var type_end_position = threePartsFormat.indexOf(".", type_start_position)

            val name_start_position = type_end_position + 1
            val name_end_position = threePartsFormat.indexOf(".", name_start_position)
            // At least two dots are needed. Input with only one dot yields null, so the condition
            // is treated as absent.
            if (name_end_position == -1) {
                return null
            }
            type = threePartsFormat.substring(type_start_position, type_end_position)
            name = threePartsFormat.substring(name_start_position, name_end_position)

            val status_start_position = name_end_position + 1
            // The status takes everything after the second dot, so extra dots stay inside it.
            status = threePartsFormat.substring(status_start_position)

            type = stripBrackets(type)
            name = stripBrackets(name)
            status = stripBrackets(status)

            val threePartFormat = ThreePartFormat(type, status, name)
            LogUtils2.LogFacade.debug(TAG, "parseThreePartsFormat , threePartFormat = $threePartFormat")

            return threePartFormat
        }

        /**
         * Sorts with MetadataInfoComparator and converts each entry into a SettingsInfo whose jump
         * target is an explicit-component intent serialised to a URI string.
         */
        fun toSettingsInfoList(activityResultList: List<MetadataInfo>): ArrayList<SettingsInfo> {
            val activityResultListSort = activityResultList.sortedWith(MetadataInfoComparator())
            val infoList = ArrayList<SettingsInfo>()
            for (metadataInfo in activityResultListSort) {
                val id = metadataInfo.id
                val iconResId = metadataInfo.iconResId
                val functionNameResId = metadataInfo.functionNameResId
                val descriptionTextResId = metadataInfo.descriptionTextResId
                val packageName = metadataInfo.packageName
                val activityName = metadataInfo.activityName
                var intent: Intent? = null
                // The intent is built only when both package and activity names exist. Otherwise
                // jumpIntent stays null.
                if (packageName != null && activityName != null) {
                    intent = Intent()
                    intent.component = ComponentName(packageName, activityName)
                }
                var jumpIntent: String? = null
                if (intent != null) {
                    jumpIntent = IntentUtil.toIntentUri(intent)
                }
                val metadata = metadataInfo.metadata
                val providerPkg = metadataInfo.packageName
                val intentFlag = metadataInfo.intentFlag
                var intentFlagList: List<Int> = emptyList()
                // A comma list such as "1, 2" is trimmed and parsed to [1, 2].
                if (!intentFlag.isNullOrEmpty()) {
                    try {
                        val intentFlagStrList = intentFlag
                            .split(",")
                            .map { it.trim() }
                        // intentFlagList is assigned only after every item parses, so "1,x" leaves
                        // the list empty rather than partly filled.
                        intentFlagList = intentFlagStrList.map { Integer.parseInt(it) }
                        LogUtils2.LogFacade.debug(TAG, "getIntentFlag intentFlagList = $intentFlagList")
                    } catch (e: Throwable) {
                        LogUtils2.LogFacade.error(TAG, "getIntentFlag is failed : $e")
                    }
                }
                val setttingsInfo = SettingsInfo(
                    id,
                    iconResId,
                    functionNameResId,
                    descriptionTextResId,
                    jumpIntent, metadata, providerPkg, intentFlagList
                )
                infoList.add(setttingsInfo)
            }
            return infoList
        }
    }

    /**
     * Guards initData so the first scan runs once even when several threads call it.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Latest scan result, replaced as a whole on each scan.
     */
    private var metadataInfos = ArrayList<MetadataInfo>()
    /**
     * Same list as metadataInfos after the condition formats are parsed. filterAndSetListMap and
     * the cache patch read it.
     */
    private var activityResultInfos = ArrayList<MetadataInfo>()
    /**
     * Volatile so a listener set on one thread is seen by the thread doing the scan. When it is
     * null, scans update the persisted cache instead.
     */
    @Volatile
    var dataListener: DataListener? = null

    //缓存所有配置信息
    private val settingListMap = ConcurrentHashMap<String, List<SettingsInfo>>()

    // 设置辅助类单例
    private val helper: SettingHelper = SettingHelper.getInstance()

    /**
     * 评估是否过滤
     *
     */
    fun filterAndSetListMap(activityResultList: List<MetadataInfo>) {
        // Keeps the entries whose conditions, host rule and language all pass, keeps one entry per
        // id, groups by category and writes the result into settingListMap and the persisted
        // store.
        val filteredList = ArrayList<MetadataInfo>()
        for (info in activityResultList) {
            // The three results are stored on the entry as well, even for entries that are
            // filtered out later.
            val isSettingCondition = getConfigurationValue(
                "setting",
                info.settingThreePartFormat
            )
            val isFeatureCondition = getConfigurationValue(
                "feature",
                info.featureThreePartFormat
            )
            val isProviderCondition = getProviderValue(info.provider)
            info.settingValue = isSettingCondition
            info.featureValue = isFeatureCondition
            info.providerValue = isProviderCondition

            val shouldAdd = when {
                // For this id only one provider may appear: the UMS package when this app is the
                // advice host, otherwise the scene service package. Entries with this id from
                // other packages are dropped.
                info.id == 10040000 -> {
                    val hasBothMetaData = AdviceUtils.isUmsAdviceHost(UmsEnv.getApplicationContext())
                    LogUtils2.LogFacade.info(TAG, "shouldAddAdviceAction, hasBothMetaData:$hasBothMetaData")
                    if (hasBothMetaData) {
                        info.packageName == "com.oplus.pantanal.ums"
                    } else {
                        info.packageName == "com.coloros.sceneservice"
                    }
                }
                else -> true // 其他条件判断
            }
            LogUtils2.LogFacade.info(TAG, "shouldAddAdviceAction, shouldAdd:$shouldAdd")
            if (!shouldAdd) continue

            // A null provider result, meaning no provider or no answer, does not remove the entry.
            // Only an explicit false does.
            if (!isFeatureCondition) continue
            if (!isSettingCondition) continue
            if (isProviderCondition == false) continue

            // 检查语言支持情况
            val metaData = info.metadata
            if (metaData != null) {
                // The language list is the second dot-separated part of the metadata, with
                // brackets removed. For example, with metadata "x.[zh-CN,en].y" and current tag
                // "en-US", the list is ["zh-CN","en"]; "en-US" contains "en", so the entry stays.
                val currentLanguage = Locale.getDefault().toLanguageTag()
                val section = metaData.split(".").getOrNull(1) ?: ""
                val content = section.removeSurrounding("[", "]")
                val languageList = content.split(",").map { it.trim() }
                LogUtils2.LogFacade.debug("LanguageUtil", "checkIsSupportLanguage, currentLanguage = $currentLanguage, " +
                    "metaData = $metaData, languageList = $languageList")
                // Metadata with no second part gives the list [""], and every tag contains "", so
                // such entries always pass this check.
                val isSupported = languageList.isNotEmpty() &&
                    languageList.any { currentLanguage.contains(it) }
                if (!isSupported && !languageList.contains(currentLanguage)) {
                    continue
                }
            }

            filteredList.add(info)
        }

        // Keeps the highest priority entry for each id. On a tie the earlier entry stays, and the
        // map keeps the order in which ids first appeared.
        val priorityMap = LinkedHashMap<Int?, MetadataInfo>()
        for (info in filteredList) {
            val id = info.id
            val existing = priorityMap[id]
            if (existing == null || existing.priority < info.priority) {
                priorityMap[id] = info
            }
        }

        val filteredList1 = priorityMap.values.toList()
        val tempMap = mutableMapOf<String, MutableList<MetadataInfo>>()
        // id 的最高位表示分类
        val divisor = 10.0.pow(7).toInt()
        for (info in filteredList1) {
            val id = info.id
            // Entries with a null id land in category "", which the loop below never stores.
            val category = if (id != null) (id / divisor).toString() else ""
            tempMap.getOrPut(category) { mutableListOf() }.add(info)
        }
        // A category left with no entry is dropped, so that its last entry goes too.
        listOf("1", "2", "3").filter { it !in tempMap }.forEach { settingListMap.remove(it) }
        for (key in tempMap.keys) {
            when (key) {
                "1", "2", "3" -> {
                    // Only categories "1", "2" and "3" are published. The "000" reminder key is
                    // not touched here.
                    settingListMap.put(key, toSettingsInfoList(tempMap[key]!!))
                    LogUtils2.LogFacade.debug(TAG, "settingListMap $settingListMap")
                }
            }
        }
        // The saved snapshot is a copy of the whole map, so it also holds "000" if
        // loadReminderData ran first.
        MetaDataInfoManager.getInstance(UmsEnv.getApplicationContext())
            .saveFilteredSettingList(HashMap(settingListMap))
        LogUtils2.LogFacade.debug(TAG, "filterAndSetListMap has been executed and cached")
    }

    /**
     * 通过 provider 查询开关状态，查询不到时返回 null
     */
    private fun getProviderValue(provider: String?): Boolean? {
        // Returns null when there is no provider, no client can be acquired, the call returns no
        // bundle, or anything throws. Otherwise it returns the bundle's "result", with false as
        // the default.
        if (provider == null) {
            return null
        }
        return try {
            val client = UmsEnv.getApplicationContext().contentResolver
                .acquireUnstableContentProviderClient(provider) ?: return null
            // use closes the provider client on both normal and exceptional exit.
            client.use {
                val bundle = it.call("query_ai_setting_switch_status", null, null)
                bundle?.getBoolean("result", false)
            }
        } catch (e: Throwable) {
            LogUtils2.LogFacade.error(TAG, "getProviderValue is failed")
            null
        }
    }

    /**
     * 加载提醒数据（Reminder Data）
     */
    fun loadReminderData() {
        // Builds up to three reminder entries, each depending on device support, and stores them
        // under "000", replacing any earlier list.
        val context = UmsEnv.getApplicationContext()
        val reminderList = mutableListOf<SettingsInfo>()

        // 1. 流体设置入口
        val fluidIntent = Intent("oplus.fluid.seeding.settings.main").apply {
            setPackage("com.oplus.notificationmanager")
        }
        // The fluid entry is added only when the action resolves to an activity in the
        // notification manager package.
        val resolveIntent = IntentUtil.getExplicitActivityIntent(context, fluidIntent)
        if (resolveIntent != null) {
            val id = null
            val iconId = null
            val functionNameId = R.string.settings_fluid
            val descriptionId = null
            val action = IntentUtil.toIntentUri(resolveIntent)
            val metadata = null
            val providerPkg = null
            val info = SettingsInfo(
                id,
                iconId,
                functionNameId,
                descriptionId, action, metadata, providerPkg)
            reminderList.add(info)
        }

        // 2. AON 支持则添加
        if (SettingHelper.isAonSupported(context)) {
            val id = null
            val iconId = null
            val functionNameId = R.string.settings_smart_sensing_payment
            val descriptionId = null
            val aonIntent = Intent("oplus.intent.action.AON_INTELLIGENT_PERCEPTION").apply {
                setPackage("com.aiunit.aon")
            }
            val resolveAon = IntentUtil.getExplicitActivityIntent(context, aonIntent)
            val action = resolveAon?.let { IntentUtil.toIntentUri(it) }
            val metadata = null
            val providerPkg = null
            val info = SettingsInfo(
                id,
                iconId,
                functionNameId,
                descriptionId, action, metadata, providerPkg)
            reminderList.add(info)
        }

        // 3. 圈选搜索（需系统支持 CONTEXTUAL_SEARCH）
        val isSupportCircleToSearch = try {
            val isSupport = context.packageManager
                .hasSystemFeature("com.google.android.feature.CONTEXTUAL_SEARCH")
            LogUtils2.LogFacade.info("ReminderDataManager", "isSupportCircleToSearch isSupport:$isSupport")
            isSupport
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.LogFacade.error("ReminderDataManager", "isSupportCircleToSearch e:$e")
            false
        }
        if (isSupportCircleToSearch) {
            val id = null
            val iconId = null
            val functionNameId = R.string.settings_circle_to_search
            val descriptionId = null

            // A hide_navigationbar_enable value of 0 selects the wake-key fragment argument, and
            // any other value selects the gesture wake-key argument.
            val wakeKey = if (Settings.Secure.getInt(
                    context.contentResolver,
                    "hide_navigationbar_enable", 0 ) == 0) {
                "circle_to_search_wake_key"
            } else {
                "circle_to_search_gesture_wake_key"
            }
            val circleToSearchIntent = Intent("com.android.settings.NAVIGATION_MODE_SETTINGS").apply {
                putExtra(":settings:fragment_args_key", wakeKey)
            }
            val action = IntentUtil.toIntentUri(circleToSearchIntent)
            val metadata = null
            val providerPkg = null
            val info = SettingsInfo(
                id,
                iconId,
                functionNameId,
                descriptionId, action, metadata, providerPkg)
            reminderList.add(info)
        }

        // getLocalDataInfoList and the snapshots taken by filterAndSetListMap and
        // getAndSetMetaDataInfos read this key.
        settingListMap.put("000", reminderList)
        LogUtils2.LogFacade.debug(TAG, "getReminderData getAndSetReminderData = $reminderList")
    }

    /**
     * Builds the fixed fallback lists for categories "1" and "2", which are used when the scan
     * finds no entries. It adds whatever reminder list is already cached under "000", or an empty
     * list.
     */
    fun getLocalDataInfoList(): HashMap<String, List<SettingsInfo>> {
        val filteredListMap = HashMap<String, List<SettingsInfo>>()

        val voiceAssistantList = ArrayList<SettingsInfo>()
        voiceAssistantList.add(
            SettingsInfo(
                10010000,
                R.drawable.ic_item_assistant,
                R.string.setting_item_assistant,
                R.string.setting_item_assistant_summary,
                IntentUtil.toIntentUri(createSettingsEntranceIntent("com.heytap.speechassist")),
                null, "com.oplus.pantanal.ums")
        )
        voiceAssistantList.add(
            SettingsInfo(
                10020000,
                R.drawable.ic_item_memory,
                R.string.setting_item_memory,
                R.string.setting_item_memory_summary,
                IntentUtil.toIntentUri(createSettingsEntranceIntent("com.oplus.aimemory")),
                null, "com.oplus.pantanal.ums")
        )
        // Unlike the other built-in entries, this intent also names an explicit activity class, so
        // it targets that screen directly.
        voiceAssistantList.add(
            SettingsInfo(
                10040000,
                R.drawable.ic_item_suggestion,
                R.string.setting_item_suggestion,
                R.string.setting_item_suggestion_summary,
                IntentUtil.toIntentUri(createSettingsEntranceIntent("com.coloros.sceneservice").apply {
                    setClassName("com.coloros.sceneservice", "com.oplus.advice.settings.ui.AdviceSettingActivity")
                }), null, "com.oplus.pantanal.ums")
        )
        LogUtils2.LogFacade.debug("BuildInDataUtil", "getBreenoBuildInDataList is execute")
        filteredListMap["1"] = voiceAssistantList

        val buildInDataSettings = ArrayList<SettingsInfo>()
        buildInDataSettings.add(
            SettingsInfo(
                20030000,
                R.drawable.ic_item_write,
                R.string.setting_item_write,
                R.string.setting_item_write_summary,
                IntentUtil.toIntentUri(createSettingsEntranceIntent(SYSTEM_AI_WRITER_PACKAGE_NAME)),
                null, "com.oplus.pantanal.ums")
        )
        buildInDataSettings.add(
            SettingsInfo(
                20050000,
                R.drawable.ic_item_voice,
                R.string.setting_item_voice,
                R.string.setting_item_voice_summary_2,
                IntentUtil.toIntentUri(createSettingsEntranceIntent("com.coloros.accessibilityassistant")),
                null, "com.oplus.pantanal.ums")
        )
        LogUtils2.LogFacade.debug("BuildInDataUtil", "getMoreBuildInDataList is execute , getMoreBuildInDataList : $buildInDataSettings")
        filteredListMap["2"] = buildInDataSettings

        val reminderSettings = settingListMap["000"] ?: emptyList()
        filteredListMap["000"] = reminderSettings
        LogUtils2.LogFacade.debug("SettingDataManager", "getLocalDataInfoList , buildInData = $filteredListMap")
        return filteredListMap
    }

    /**
     * 初始化设置数据
     */
    fun initData(context: Context) {
        // CAS 保证只执行一次
        if (!initialized.compareAndSet(false, true)) {
            // Later calls return at once. refreshSettingsList is the way to rescan.
            return
        }
        getAndSetMetaDataInfos(context)
        LogUtils2.LogFacade.info(TAG, "initData activityResultInfos = $activityResultInfos")
    }

    /**
     * 刷新设置列表
     */
    fun refreshSettingsList(context: Context) {
        // Before the first initData this routes through it, so the initialized flag is set.
        // Afterwards it rescans directly.
        if (initialized.get()) {
            getAndSetMetaDataInfos(context)
        } else {
            initData(context)
        }
        LogUtils2.LogFacade.info(TAG, "refreshSettingsList")
    }

    /**
     * 扫描 meta-data，获取并设置 metadataInfos
     */
    fun getAndSetMetaDataInfos(context: Context) {
        // Scans with the application context. The context argument is used only for
        // MetaDataInfoManager.
        val mContext = UmsEnv.getApplicationContext()
        val infoList = ArrayList<MetadataInfo>()
        val intent = Intent("com.oplus.setting.ai.action.SETTING_ENTRANCE")
        @SuppressLint("WrongConstant")
        val activityList: List<ResolveInfo> = mContext.getPackageManager().queryIntentActivities(
            intent,
            PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS
        )
        // Disabled components are included in the query, and GET_META_DATA makes metaData
        // available for reading.
        if (!activityList.isNullOrEmpty()) {
            for (resolveInfo in activityList) {
                // Activities without activityInfo or meta-data are skipped.
                val activityInfo = resolveInfo.activityInfo ?: continue
                val metaData = activityInfo.metaData ?: continue
                try {
                    // Bundle.getInt returns 0 for a missing key, so an entry with no ID or
                    // PRIORITY gets 0. A ClassCastException while building skips only that
                    // activity.
                    val metaDataInfo = MetadataInfo(
                        id = metaData.getInt("com.oplus.setting.ai.ID"),
                        iconResId = BundleUtil.getOptionalInt(metaData, "com.oplus.setting.ai.ICON"),
                        functionNameResId = BundleUtil.getOptionalInt(metaData, "com.oplus.setting.ai.FUNCTION_NAME"),
                        descriptionTextResId = BundleUtil.getOptionalInt(metaData, "com.oplus.setting.ai.AUXILIARY_TEXT"),
                        feature = metaData.getString("com.oplus.setting.ai.FEATURE"),
                        setting = metaData.getString("com.oplus.setting.ai.SETTING"),
                        metadata = metaData.getString("com.oplus.settings.ai.META_DATA"),
                        activityName = activityInfo.name,
                        provider = metaData.getString("com.oplus.setting.ai.PROVIDER"),
                        priority = metaData.getInt("com.oplus.setting.ai.PRIORITY"),
                        intentFlag = metaData.getString("com.oplus.setting.ai.INTENT_FLAG"),
                        packageName = activityInfo.packageName
                    )
                    infoList.add(metaDataInfo)
                    LogUtils2.LogFacade.debug("ScanUtil", "scanActivityMetaData result:$infoList")
                } catch (e: ClassCastException) {
                    LogUtils2.LogFacade.error("ScanUtil", "scanActivityMetaData failed e:$e")
                }
            }
        }
        // Copied into a new list, so the previous scan's list is replaced rather than changed.
        metadataInfos = ArrayList(infoList)
        LogUtils2.LogFacade.debug(TAG, "getAndSetMetaDataInfos metadataInfos $metadataInfos")
        val updateFormatAndPrintList = metadataInfos
        // Both formats must be parsed before filtering, because getConfigurationValue reads them
        // from each entry.
        for (metadataInfo in updateFormatAndPrintList) {
            metadataInfo.featureThreePartFormat = parseThreePartsFormat(metadataInfo.feature)
            metadataInfo.settingThreePartFormat = parseThreePartsFormat(metadataInfo.setting)
        }
        activityResultInfos = updateFormatAndPrintList

        // The raw scan is saved on every call, whether or not a listener exists.
        MetaDataInfoManager.getInstance(context).saveMetadataSettingList(updateFormatAndPrintList)

        // 数据变更后通知监听者刷新数据
        dataListener?.let {
            // An empty scan sends the built-in lists. Otherwise reminders load first, so "000" is
            // already in settingListMap when filterAndSetListMap saves and the listener receives
            // its copy.
            if (activityResultInfos.isEmpty()) {
                it.onDataChanged(getLocalDataInfoList())
            } else {
                // 加载 reminder 数据
                loadReminderData()
                // 过滤并设置 settingListMap
                filterAndSetListMap(activityResultInfos)
                // 从 settingListMap 组装完整数据
                it.onDataChanged(HashMap(settingListMap))
            }
            LogUtils2.LogFacade.debug(TAG, "dataListener : onDataChanged")

        } ?: run {
             // 如果没有监听器，但 activityResultInfos 非空，尝试更新 SharedPreferences 中的缓存数据
            if (activityResultInfos.isNotEmpty()) {
                // Without a listener, only the previously saved filtered data is refreshed. If
                // none exists, the method returns here without publishing anything.
                val currentFilteredData = MetaDataInfoManager.getInstance(context).getFilteredSettingList()
                if (currentFilteredData.isEmpty()) {
                    LogUtils2.LogFacade.debug(TAG, "updateExistingFilteredData: no existing data or no scanned data")
                    return
                }

                // 创建以 id+packageName 为 key 的 activityResultInfos 映射表
                val activityResultMap = activityResultInfos.associateBy { "${it.id}_${it.packageName}" }

                // 直接遍历分组，更新已有 id+packageName 的图标/文本
                currentFilteredData.forEach { (category, infoList) ->
                    val updatedInfoList = infoList.map { info ->
                        val key = "${info.id}_${info.packageName}"
                        // Entries are matched on id and package together, e.g.
                        // "10040000_com.oplus.pantanal.ums". When the same pair appears twice in
                        // the scan, the later one wins.
                        val src = activityResultMap[key]
                        if (src != null) {
                            // A matched entry takes its icon, name and description resource ids
                            // from the scan and keeps its other stored values.
                            SettingsInfo(
                                info.id,
                                src.iconResId,
                                src.functionNameResId,
                                src.descriptionTextResId,
                                info.jumpIntent,
                                info.language,
                                info.packageName,
                                info.intentFlag
                            )
                        } else {
                            info
                        }
                    }
                    // The patched list goes into both the saved copy and the in-memory map, so
                    // later reads from either see the same data.
                    currentFilteredData[category] = updatedInfoList
                    settingListMap[category] = updatedInfoList
                }
                // 保存更新后的数据到 SharedPreferences
                MetaDataInfoManager.getInstance(context).saveFilteredSettingList(currentFilteredData)
                LogUtils2.LogFacade.debug(TAG, "updateExistingFilteredData: updated existing data by id and packageName")
            }
        }
    }

    /**
     * Gives an intent with only the setting entrance action and target package. No component is
     * set, so the system resolves the activity inside that package.
     */
    private fun createSettingsEntranceIntent(packageName: String): Intent {
        return Intent().apply {
            setAction("com.oplus.setting.ai.action.SETTING_ENTRANCE")
            setPackage(packageName)
        }
    }
}
