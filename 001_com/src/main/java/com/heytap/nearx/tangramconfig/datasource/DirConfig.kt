/*
 * Lays out and tracks local configuration storage for one product, process and device-condition
 * set: a root folder, a condition subfolder with files and temp folders, name-prefixed databases,
 * and a preferences store holding versions. Names are derived at construction from the product id,
 * process name, debug flag and an md5 of the match conditions. needCompatibles must run once to
 * choose between the primary condition folder and a compatible one built from matchConditiones,
 * because the lazy files and temp folders read the chosen conditionDires. validateLocalConfigs
 * scans both storage kinds, keeps the newest version of each config id and deletes older copies,
 * while filePath and clearConfig share the same naming scheme.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.api.IFilePath
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.util.LogUtils
import com.heytap.nearx.tangramconfig.util.ProcessProperties
import com.heytap.nearx.tangramconfig.util.md5
import com.heytap.common.Logger as ThreadLocalRandomSource
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * matchConditions names the primary condition folder and matchConditiones names the compatible one
 * that needCompatibles may switch to; an empty processName makes init look the name up from the
 * context.
 */
class DirConfig(
    private val context: Context,
    env: Env = Env.TEST,
    productId: String, configRootDir: String,
    val matchConditions: MatchConditions? =null,
    private val logger: ThreadLocalRandomSource? = null,
    private val networkChangeUpdateSwitch: Boolean,
     processName: String = "",
     val matchConditiones: MatchConditions? =null
 ) : IFilePath {

    val mProductId: String = productId

    val productId: String
        get() = mProductId

    // for composite
    private var isComposite = false

    /**
     * Compatible condition folder name: NEARX plus the md5 of matchConditiones' text; when
     * matchConditiones is null, the string template renders the null as the text null.
     */
    private val conditionDirNames = "$NEARX${matchConditiones?.toString()?.md5()}"
    /**
     * Primary condition folder name, built the same way from matchConditions; it is a var because
     * needCompatibles replaces it with conditionDirNames when switching.
     */
    private var conditionDirName = "$NEARX${matchConditions?.toString()?.md5()}"
    /**
     * Condition folder in use, assigned only inside needCompatibles; fileConfigDir, tempConfigDir
     * and createTempConfigDir read it, so using them before needCompatibles throws the lateinit
     * exception.
     */
    lateinit var conditionDires: File

    /**
     * Starts at -1 and is only stored and returned here.
     */
    private var networkChangeState = -1
    var netWorkChangeState: Int
        get() = networkChangeState
        set(value) {
            networkChangeState = value
        }

    /** Whether the instance updates again when the network comes back (the builder's setNetWorkChangeUpdate). */
    val netWorkChangeSettingState: Boolean
        get() = networkChangeUpdateSwitch

    private var configDirName: String
    private var databasePrefix: String
    var sharePreferenceKey: String

    private var dirSp: DirConfigSp

    init {
        val process = if (processName.isNotEmpty()) processName else ProcessProperties.getProcessName(context)
        // Example: productId p1, process com.app and a debug env give TCG_p1_com.app_test; a
        // non-debug env drops the _test.
        configDirName = "$CONFIG_SUFFIX${productId}_$process${if (env.isDebug()) "_test" else ""}"
        // Every database name is this prefix followed by configId@version, so the regexes in
        // validateLocalConfigs, clearConfig and clearOtherConditionsConfig depend on it.
        databasePrefix = "${NEARX}_${configDirName}_${conditionDirName}_"
        // Every condition set of this product and process shares the start up to the md5 of
        // configDirName, which lets clearOtherConditionsConfig find sibling preference files.
        sharePreferenceKey = "${CONFIG_DEFAULT}_${configDirName.md5()}_$conditionDirName"
        print("create configDirName : $configDirName")
        print("create databasePrefix : $databasePrefix")
        print("create sharePreferenceKey : $sharePreferenceKey")
        dirSp = DirConfigSp(context, sharePreferenceKey)
    }

    private val configDir: File by lazy {
        // Without a directory from the builder, configs live in the app's files directory.
        File("${configRootDir.ifEmpty { context.filesDir.absolutePath }}${File.separator}$configDirName").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    private val conditionDir: File by lazy {
        print("create condition dir : $configDir${File.separator}$conditionDirName")
        File("$configDir${File.separator}$conditionDirName").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    private val conditionDirs: File by lazy {
        print("create condition dir : $configDir${File.separator}$conditionDirNames")
        File("$configDir${File.separator}$conditionDirNames").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    /**
     * Lazy, so it binds to whichever conditionDires is set on first access and ignores later
     * reassignments.
     */
    private val fileConfigDir: File by lazy {
        print("create fileConfigDir : $conditionDires${File.separator}$DIR_FILE")
        File("$conditionDires${File.separator}$DIR_FILE").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    private val tempConfigDir: File by lazy {
        File("$conditionDires${File.separator}$DIR_TEMP").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Depth-first: children are removed before the directory itself, since File.delete does not
     * remove a non-empty directory.
     */
    private fun deleteFile(dirFile: File) {
        if (dirFile.isDirectory) {
            dirFile.listFiles()?.forEach {
                deleteFile(it)
            }
        }
        dirFile.delete()
    }

    /**
     * Same scan as the no-argument overload but over the given folder; needCompatibles uses it to
     * probe a candidate folder. Losing versions are still deleted through filePath, which resolves
     * against fileConfigDir.
     */
    fun validateLocalConfigs(fileConfigDir: File): List<ConfigData> {
        val list = CopyOnWriteArrayList<ConfigData>()
        // Entries whose name contains NEARX: plain files count as type 2, directories as type 3.
        fileConfigDir.listFiles { file: File -> file.name.contains(NEARX) }?.forEach { config ->
            print(">> local cached fileConfig is $config")
            if (config.isFile) {
                validateConfig(2, list, config)
            } else {
                validateConfig(3, list, config)
            }
        }
        // Databases are matched by name only; with prefix P, the name P followed by abc@4 yields
        // type-1 config abc, version 4.
        val databaseRegex = Regex("^$databasePrefix\\S+@\\d+$")
        val databases = context.databaseList().filter { it.matches(databaseRegex) }
        databases.forEach { database ->
            validateConfig(1, list, File(database))
        }
        // validateConfig inserts a newer version at index 0 without removing the older entry, and
        // distinctBy keeps the first entry per id, so the newest version is returned.
        return list.distinctBy {
            it.configId
        }
    }

    /**
     * Scans the current fileConfigDir and this instance's databases, deleting superseded copies as
     * a side effect.
     */
    fun validateLocalConfigs(): List<ConfigData> {
        val list = CopyOnWriteArrayList<ConfigData>()
        fileConfigDir.listFiles { file: File -> file.name.contains(NEARX) }?.forEach { config ->
            print(">> local cached fileConfig is $config")
            if (config.isFile) {
                validateConfig(2, list, config)
            } else {
                validateConfig(3, list, config)
            }
        }
        val databaseRegex = Regex("^$databasePrefix\\S+@\\d+$")
        val databases = context.databaseList().filter { it.matches(databaseRegex) }
        databases.forEach { database ->
            validateConfig(1, list, File(database))
        }
        return list.distinctBy {
            it.configId
        }
    }

    /**
     * Builds a new File on each call, so it follows the current conditionDires, unlike the lazy
     * tempConfigDir.
     */
    private fun createTempConfigDir(): File {
        return File("$conditionDires${File.separator}$DIR_TEMP").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }


    /**
     * Type 1 removes every database of this configId under the current prefix. Other types remove
     * sibling files of configFile named TCG_Nearx_configId@version. The stored version and
     * max-version keys for the id are then cleared.
     */
    internal fun clearConfig(
        configId: String,
        configType: Int,
        configFile: File
    ) {
        if (configType == 1) {
            val databases = context.databaseList()
                .filter {
                    it.matches(Regex("^$databasePrefix$configId@\\d+$"))
                }
            databases.forEach {
                context.deleteDatabase(it)
                print("delete old data source($configType): $it")
            }
        } else {
            configFile.parentFile?.listFiles { _: File?, name: String ->
                name.matches(Regex("^${NEARX}_$configId@\\d+$"))
            }?.forEach {
                it.delete()
                print("delete old data source($configType): $it")
            }
        }
        dirSp.remove(configId)
        dirSp.remove("$CONFIGID_MAX_PREF$configId")
    }

    /**
     * Keeps only data under the current conditionDirName, databasePrefix and sharePreferenceKey,
     * which needCompatibles may have switched. It removes folders, databases and preference files
     * left by any other condition set.
     */
    fun clearOtherConditionsConfig() {
        // delete other condition file config
        val otherConditionsDataSources = configDir.listFiles().filter {
            if (it.name.startsWith(NEARX)) {
                it.name != conditionDirName
            } else {
                false
            }
        }

        otherConditionsDataSources.forEach {
            print("delete other conditions file source: $it")
            deleteFile(it)
        }

        // delete other condition database config
        val otherConditionsDatabases = context.databaseList().filter {
            // Matches any database of this configDirName, whatever its condition part; the next
            // line then excludes the current prefix.
            if (it.matches(Regex("${NEARX}_${configDirName}_\\S+@\\d+$"))) {
                !it.matches(Regex("^$databasePrefix\\S+@\\d+$"))
            } else {
                false
            }
        }
        otherConditionsDatabases.forEach {
            print("delete other conditions data source: $it")
            context.deleteDatabase(it)
        }

        // delete other condition sharePreference
        val otherConditionsSharedPreference = dirSp.spDir?.listFiles { _, name ->
            name.startsWith("${CONFIG_DEFAULT}_${configDirName.md5()}_") && name != "$sharePreferenceKey.xml"
        }
        otherConditionsSharedPreference?.forEach {
            print("delete other conditions sharedPreference: $it")
            // Each sibling store is cleared through dirSp under its file name without .xml before
            // the file itself is deleted.
            dirSp.clearSharePreferenceCache(
                context,
                it.nameWithoutExtension
            )
            it.delete()
        }
    }

    /**
     * Max version lives under max_ plus configId; defaultVersion, Int.MIN_VALUE unless given, is
     * passed to dirSp.getInt for a missing key.
     */
    fun configMaxVersion(
        configId: String,
        defaultVersion: Int = Int.MIN_VALUE
    ): Int = dirSp.getInt("$CONFIGID_MAX_PREF$configId", defaultVersion)

    /**
     * Current version lives under the bare configId key.
     */
    fun configVersion(
        configId: String,
        defaultVersion: Int = Int.MIN_VALUE
    ): Int = dirSp.getInt(configId, defaultVersion)

    internal fun dimen(): Int = dirSp.getInt(DIMEN_KEY, 0)

    fun productVersion(): Int = dirSp.getInt(PRODUCT_KEY, 0)

    /**
     * Example: for configId abc and version 3, type 2 gives fileConfigDir/TCG_Nearx_abc@3 and type
     * 1 gives the database path of databasePrefix plus abc@3. Any other type gets a unique temp
     * name, TCG_Nearx_abc@3_uuid_endfix.
     */
    override fun filePath(
        configId: String,
        configVersion: Int,
        configType: Int,
        endfix: String
    ): String {
        val suffix = "$configId@$configVersion"
        return when (configType) {
            2 -> "$fileConfigDir${File.separator}${NEARX}_$suffix"
            3 -> "$fileConfigDir${File.separator}${File.separator}${NEARX}_$suffix"
            1 -> context.getDatabasePath("$databasePrefix$suffix").absolutePath
            else -> "${createTempConfigDir()}${File.separator}${NEARX}_${suffix}_${UUID.randomUUID()}_${endfix}"
        }
    }

    /**
     * Flag key is configId_version, for example abc_3; false when absent.
     */
    internal fun isAssetsHandled(configId: String, configVersion: Int): Boolean =
        dirSp.getBoolean("${configId}_$configVersion", false)

    internal fun markAssetsHandled(configId: String, configVersion: Int) {
        dirSp.putBoolean("${configId}_$configVersion", true)
    }

    /**
     * Returns true when the compatible folder is adopted, and on every repeat call; false leaves
     * the primary condition folder in use.
     */
    fun needCompatibles(): Boolean {

        if (!isComposite) {
            isComposite = true
        } else {
            print("needCompatibles needn't do it again !")
            return true
        }

        val currentFileConfigDir = File("$conditionDir${File.separator}$DIR_FILE")

        // Set before validating because validateConfig may call filePath, which reads
        // fileConfigDir and thus conditionDires.
        conditionDires = conditionDir

        val newFileConfigDir =
            File("$conditionDirs${File.separator}$DIR_FILE")

        // 首先看当前的方向有没有数据
        if (currentFileConfigDir.exists()) {
            // validateLocalConfigs returns a list even when empty, so an existing primary files
            // folder always keeps the primary names.
            validateLocalConfigs(currentFileConfigDir)?.let {
                conditionDires = conditionDir
                return false
            }
        }

        if (newFileConfigDir.exists()) {
            // Points at the compatible folder before validating it, for the same filePath reason.
            conditionDires = conditionDirs
            validateLocalConfigs(newFileConfigDir)?.let {
                LogUtils.d("DirConfig", "ready to use compatible config and direction !")
                // Adopts the compatible naming: the condition folder name, database prefix,
                // preference key and the store built on it all change together.
                conditionDirName = conditionDirNames
                conditionDires = conditionDirs

                databasePrefix = "${NEARX}_${configDirName}_${conditionDirName}_"
                sharePreferenceKey =
                    "${CONFIG_DEFAULT}_${configDirName.md5()}_$conditionDirName"
                dirSp = DirConfigSp(context, sharePreferenceKey)
                return true
            }
        }

        // Neither files folder exists, so the primary folder is used.
        conditionDires = conditionDir

        return false

    }

    internal fun updateConfigMaxVersion(configId: String, versionCode: Int) {
        dirSp.putInt("$CONFIGID_MAX_PREF$configId", versionCode)
    }

    internal fun updateConfigVersion(configId: String, versionCode: Int) {
        dirSp.putInt(configId, versionCode)
    }

    internal fun updateDimen(dimen: Int) {
        dirSp.putInt(DIMEN_KEY, dimen)
    }

    internal fun updateProductVersion(productMaxVersion: Int) {
        dirSp.putInt(PRODUCT_KEY, productMaxVersion)
        print("update product version. {$PRODUCT_KEY -> $productMaxVersion}", tag = "DataSource")
    }

    /**
     * Example: the type-2 name TCG_Nearx_abc@3 loses its 10-character prefix, leaving abc@3, which
     * splits into id abc and version 3. A non-numeric version becomes 0.
     */
    private fun configInfo(
        type: Int,
        config: File
    ): Pair<String, Int> {
        val prefixName = when (type) {
            (2), (3) -> "${NEARX}_"
            else -> {
                databasePrefix
            }
        }
        val info =
            config.name.substring(prefixName.length)
                .split("@")
        val version = info.last().toIntOrNull() ?: 0
        return Pair(info.first(), version)
    }

    /**
     * Databases are deleted through the context by name; other entries with File.delete.
     */
    private fun deleteConfig(
        type: Int,
        config: File
    ) {
        if (type == 1) {
            context.deleteDatabase(config.name)
        } else {
            config.delete()
        }
    }

    private fun clearSharePreferenceCache(name: String) {
        val dirSp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        dirSp.edit().clear().commit()
    }

    /**
     * As a member function, this is what calls inside the class use instead of Kotlin's print;
     * nothing is logged when logger is null.
     */
    private fun print(message: String, tag: String = "DirData") {
        logger?.log(tag, message, null)
    }

    /**
     * Keeps one entry per config id with the highest version seen. Example: abc@2 and then abc@5
     * deletes abc@2's storage and puts abc@5 at the front. A later abc@1, or an equal version,
     * deletes the newly found copy instead.
     */
    private fun validateConfig(
        type: Int,
        list: MutableList<ConfigData>,
        config: File
    ) {
        val configInfo = this@DirConfig.configInfo(type, config)
        val configId = configInfo.first
        val version = configInfo.second
        val preConfig =
            list.firstOrNull { it.configId == configId }
        if (preConfig == null) {
            list.add(ConfigData(configId, type, version, 0, null))
        } else {
            if (preConfig.configVersion < version) {
                val file =
                    File(filePath(configId, preConfig.configVersion, preConfig.configType))
                this@DirConfig.deleteConfig(preConfig.configType, file)
                this@DirConfig.print("delete old data source(${preConfig.configType}): $file")
                list.add(0, ConfigData(configId, type, version, 0, null))
            } else {
                this@DirConfig.print("delete old data source($type): $preConfig")
                this@DirConfig.deleteConfig(type, config)
            }
        }
    }

    internal companion object {

        private const val CONFIG_SUFFIX = "TCG_"

        const val CONFIGID_MAX_PREF = "max_"

        internal const val SHARED_PREF = "shared_prefs_tcg"

        private const val DIR_FILE = "files"

        private const val DIR_DATABASE = "database"

        private const val DIR_TEMP = "temp"

        internal const val MMKV_PREF = "mmkv"

        /**
         * Prefix of every cached config file name, condition folder name and database prefix.
         */
        private const val NEARX = "TCG_Nearx"

        private const val SP_SUFFIX = "tcg"

        private const val DIMEN_KEY = "ConditionsDimen"

        private const val PRODUCT_KEY = "ProductVersion"

        /**
         * Start of every preference file name this class builds.
         */
        private const val CONFIG_DEFAULT: String = "TCG@Nearx"

        private val REGEX = Regex("^${NEARX}_[A-Za-z0-9_-]+@\\d+$")
    }
}
