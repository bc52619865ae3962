/*
 * Builds the common header map sent with network requests. buildHeaders first gathers app, device,
 * OS, screen, network, region and identifier values into a map keyed by KKUAUtil.Key, and fills an
 * empty DUID or OUID from StdIdSdkWrapper. It then serializes that map, encrypts it with AES-CTR
 * under a key chosen by package name, and packs the result into the single x-kkbrowser-ua-v3
 * header. After that it adds plain device, version and feature headers from the StdIdSdkWrapper
 * instance, FeatureOption and other helpers. The screen pixel and dp strings are shared across
 * calls through the SharedRegistry cache.
 */
package com.oplus.ums.card.middle.request

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import com.heytap.browser.tools.PrivateConstants
import com.heytap.browser.tools.SharedRegistry
import com.heytap.browser.tools.SystemFeature
import com.heytap.browser.tools.util.AppUtils
import com.heytap.browser.tools.util.BoardUtil
import com.heytap.browser.tools.util.BuuidUtil
import com.heytap.browser.tools.util.CipherUtil
import com.heytap.browser.tools.util.DeviceUtil
import com.heytap.browser.tools.util.HeytapIdUtil
import com.heytap.browser.tools.util.IdentityUtil
import com.heytap.browser.tools.util.KKUAUtil
import com.heytap.browser.tools.util.KKUAUtil.Key
import com.heytap.browser.tools.util.NetworkUtils
import com.heytap.browser.tools.util.ScreenUtils
import com.heytap.browser.tools.util.SystemPropertiesReflect
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.ConfigUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.middle.device.StdIdSdkWrapper
import com.oplus.ums.card.middle.login.LoginManagerUtils
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import logging.LogHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.security.SecureRandom

/**
 * 网络请求的公共 Header
 */
class CommonHeader : KoinComponent {

    private val contextLazy: Context by inject()

    /**
     * Created once per CommonHeader and reused by every buildHeaders call for the plain device
     * headers. Reading contextLazy here resolves the Koin-injected Context during construction, so
     * Koin must already provide a Context when CommonHeader is created.
     */
    private val deviceInfo = StdIdSdkWrapper.getInstance(contextLazy)

    /**
     * 固定包含的参数
     */
    fun buildHeaders(): LinkedHashMap<String, String> = LinkedHashMap<String, String>().apply {
        // Entries in the returned LinkedHashMap keep the order of the assignments below, so the
        // encrypted header comes first and the plain device headers follow.
        val appContext = contextLazy
        val update = SharedRegistry.getInstance()
        // Each lookup below removes its key from overrides before it falls back to a computed
        // value. Whatever is still left in overrides is copied into the map near the end of the
        // block.
        val overrides = HashMap<Key, String>()
        val cache = update.cache
        val kvEntryMap = HashMap<Key, String?>().apply {
            // 应用版本
            this[Key.BV] = overrides.remove(Key.BV) ?: AppUtils.getVersionName(appContext)
            // 应用版本
            this[Key.BVC] = overrides.remove(Key.BVC) ?: AppUtils.getClientVersionCode(appContext).toString()
            // 厂商
            this[Key.BC] = overrides.remove(Key.BC) ?: DeviceUtil.getPhoneBrand(appContext)
            // 手机型号
            this[Key.DV] = overrides.remove(Key.DV) ?: Build.MODEL
            // Android OS 版本
            this[Key.OV] = overrides.remove(Key.OV) ?: ("Android" + Build.VERSION.RELEASE)
            // ColorOS 版本
            var coos = overrides.remove(Key.COV)
            // initOsInfo is called before each SystemFeature OS field is read here, once each for
            // the COV, COVC and LO values.
            if (coos == null) {
                SystemFeature.initOsInfo(appContext)
                coos = SystemFeature.osVersionText
            }
            this[Key.COV] = coos
            this[Key.COVC] = if (overrides.remove(Key.COVC) == null) {
                SystemFeature.initOsInfo(appContext)
                SystemFeature.coosVersion.toString()
            } else {
                null
            }
            // 系统版本
            this[Key.RV] = overrides.remove(Key.RV) ?: Build.DISPLAY
            // 屏幕分辨率
            var pixel = overrides.remove(Key.PI)
            // The pixel size is read from the registry cache first. Only a missing or empty entry
            // calls ScreenUtils, and the result is stored back, for example "1080*2400", so later
            // calls reuse it.
            if (pixel == null) {
                pixel = cache["pixel"]
                if (TextUtils.isEmpty(pixel)) {
                    val screenSize = ScreenUtils.getScreenSize(appContext)
                    pixel = "${screenSize[0]}*${screenSize[1]}"
                    cache["pixel"] = pixel
                }
            }
            this[Key.PI] = pixel
            // 系统分辨率
            var screenDp = overrides.remove(Key.SS)
            if (screenDp == null) {
                screenDp = cache["density"]
                if (TextUtils.isEmpty(screenDp)) {
                    val density = appContext.resources.displayMetrics.density
                    val screenSize = ScreenUtils.getScreenSize(appContext)
                    // Each dimension is divided by the display density and rounded. For example,
                    // 1080 and 2400 at density 2.75 give 392.7 and 872.7, which round to
                    // "393*873".
                    screenDp = "${Math.round(screenSize[0] / density)}*${Math.round(screenSize[1] / density)}"
                    cache["density"] = screenDp
                }
            }
            this[Key.SS] = screenDp
            // 网络类型
            this[Key.NT] = overrides.remove(Key.NT) ?: NetworkUtils.getNetTypeName(appContext)
            this[Key.MP] = overrides.remove(Key.MP) ?: "unknown"
            var mobileOperator = overrides.remove(Key.MPO)
            // Starts from the unknown default and replaces it only when SystemFeature reports one
            // of the two checked operators, with the first check taking precedence. A
            // SecurityException from either lookup leaves the default in place.
            if (mobileOperator == null) {
                mobileOperator = "unknown Operator"
                try {
                    SystemFeature.initOperator(appContext)
                    if (SystemFeature.cuOperator) {
                        mobileOperator = "China Unicom Operator"
                    } else {
                        SystemFeature.initOperator(appContext)
                        if (SystemFeature.ctOperator) {
                            mobileOperator = "China Telecom Operator"
                        }
                    }
                } catch (e: SecurityException) {
                    // 无权限时保持默认值
                }
            }
            this[Key.MPO] = mobileOperator
            // 当前版本语言 区域
            this[Key.R] = overrides.remove(Key.R) ?: DeviceUtil.getRegion(appContext)
            this[Key.BR] = overrides.remove(Key.BR) ?: BoardUtil.getBoard()
            this[Key.OUID] = overrides.remove(Key.OUID) ?: HeytapIdUtil.getHeytapId(appContext, 1)
            this[Key.DUID] = overrides.remove(Key.DUID) ?: HeytapIdUtil.getHeytapId(appContext, 2)
            this[Key.OUID_STATUS] = overrides.remove(Key.OUID_STATUS) ?: HeytapIdUtil.getOUIDStatusByHeytapId(appContext)
            this[Key.BUUID] = overrides.remove(Key.BUUID) ?: BuuidUtil.getBuuid()
            this[Key.PKG] = overrides.remove(Key.PKG) ?: appContext.packageName
            // UUID 如果未空不写入 kkua
            (overrides.remove(Key.UUID) ?: IdentityUtil.getUuid(appContext))?.takeIf { it.isNotEmpty() }?.run {
                // Inside run, this refers to the UUID string, so this@apply is needed to reach the
                // map.
                this@apply[Key.UUID] = this
            }
            // 默认名称
            this[Key.AL] = overrides.remove(Key.AL) ?: update.defaultName
            this[Key.AVL] = overrides.remove(Key.AVL) ?: Build.VERSION.SDK_INT.toString()
            this[Key.CA] = overrides.remove(Key.CA) ?: AppUtils.getCpuArch()
            this[Key.DT] = overrides.remove(Key.DT) ?: DeviceUtil.getDeviceType(appContext).toString()
            var loValue = overrides.remove(Key.LO)
            if (loValue == null) {
                SystemFeature.initOsInfo(appContext)
                loValue = SystemFeature.lightOs.toString()
            }
            this[Key.LO] = loValue
            this[Key.SL] = overrides.remove(Key.SL) ?: SystemPropertiesReflect.get("persist.sys.locale")
            // Leftover overrides are written after all the standard keys, so they can add keys
            // that are not handled above. KKV is set afterwards, so no override can change it.
            if (overrides.isNotEmpty()) {
                overrides.forEach { (key, value) -> this[key] = value }
            }
            this[Key.KKV] = "kkbyv3"
        }

        // DUID / OUID 为空时使用本地生成的值
        kvEntryMap.apply {
            // isNullOrEmpty covers both a missing id and an empty string returned by HeytapIdUtil.
            var duid: String? = this[Key.DUID]
            if (duid.isNullOrEmpty()) {
                duid = StdIdSdkWrapper.getInstance(appContext).cachedOrGeneratedDeviceId
                this[Key.DUID] = duid
            }

            var ouid: String? = this[Key.OUID]
            if (ouid.isNullOrEmpty()) {
                ouid = StdIdSdkWrapper.getInstance(appContext).heTapOuid
                val generatedOuid = ouid
                CardLogger.debugLazy(TAG) { "ouid: $generatedOuid" }
                this[Key.OUID] = ouid
            }

            /**
             * 将登陆账户状态码传输给后台
             */
            this[Key.AL] = LoginManagerUtils.getAgeLevelName()
        }

        // The whole map is serialized before encryption, including the filled ids and the age
        // level. The plain headers added later are not part of it.
        val kkuaBytes = KKUAUtil.serialize(kvEntryMap)
        val keyPair = PrivateConstants.getV3KeyForKKUA(appContext.packageName)
        // When no key exists for this package, the header is still added, but with an empty value.
        val encryptedPair = if (keyPair == null) {
            Pair("", "")
        } else {
            val aesKey = keyPair.second as String
            // Layout of the 16-byte block: bytes 0-7 hold a random long, bytes 8-11 stay zero, and
            // bytes 12-15 hold an int drawn from 0 to 15.
            val nonceAndCounter = ByteArray(16)
            val secureRandom = SecureRandom()
            val nonce = CipherUtil.longToByteArray(secureRandom.nextLong())
            val counter = CipherUtil.intToByteArray(secureRandom.nextInt(16))
            System.arraycopy(nonce, 0, nonceAndCounter, 0, 8)
            System.arraycopy(counter, 0, nonceAndCounter, 12, 4)
            LogHelper.log("Identity", "nonceAndCounter: %s", CipherUtil.bytesToHexString(nonceAndCounter))
            // A null result from encryption falls back to an empty array, so the header is still
            // built with an empty Base64 part.
            val encrypted = CipherUtil.encryptBytesAESWithCTR(kkuaBytes, aesKey.toByteArray(), nonceAndCounter, 1) ?: ByteArray(0)
            // 加密后写入时间戳
            val timeBytes = CipherUtil.longToByteArray(System.currentTimeMillis())
            // The timestamp is copied in only after the block has been used for encryption, so it
            // changes only the bytes sent in the header. Seven bytes from index 1 land at
            // positions 8-14, and then two bytes from index 5 replace positions 8-9.
            System.arraycopy(timeBytes, 1, nonceAndCounter, 8, 7)
            System.arraycopy(timeBytes, 5, nonceAndCounter, 8, 2)
            // The header value joins four parts in order: the fixed prefix, the hex form of the
            // 16-byte block, the key pair's first element passed through int2Len2String, and the
            // Base64 ciphertext.
            val kkua = "KPDBC0CEA02950C92D5AB2D4A1558A1F" + CipherUtil.bytesToHexString(nonceAndCounter) +
                CipherUtil.int2Len2String(keyPair.first as Int) + Base64.encodeToString(encrypted, 11)
            Pair(aesKey, kkua)
        }
        // Only the second element of the pair is sent; the AES key in the first element is not
        // used after this point.
        this[KKUA_HEADER_MAME] = encryptedPair.second

        //设备相关字段
        this[model] = deviceInfo.model
        this[romVersion] = deviceInfo.romVersion
        this[colorOSVersion] = deviceInfo.colorOsVersion
        this[androidVersion] = deviceInfo.androidVersion
        this[operator] = deviceInfo.operator
        // The region is read through a static StdIdSdkWrapper call rather than from deviceInfo.
        this[trackRegion] = StdIdSdkWrapper.getRegion()
        this[uLang] = ConfigUtils.getLocale().toString()

        //厂商
        this[brand] = deviceInfo.brand
        //OTA版本号
        this[otaVersion] = deviceInfo.otaVersion
        //作为原有系统应用assistantscreen版本号
        this[appVersionCode] = CommonUtils.getPackageLong("com.coloros.assistantscreen").toInt().toString()
        //快应用引擎版本号
        val quickAppEngine = QuickAppUtils.versionProvider
        // A null versionProvider yields "-1" for both the instant engine version and the card
        // platform version.
        this[engineVersion] = (quickAppEngine?.getInstantEngineVersion(contextLazy) ?: -1).toString()
        //卡片引擎版本号
        this[cardEngineVersion] = (quickAppEngine?.getCardPlatformVersion(contextLazy) ?: -1).toString()
        //是否支持5G
        this[support5G] = if (FeatureOption.isSupport5G) "1" else "0"
        //获取当前账户人格化关怀模式状态码
        this[al] = LoginManagerUtils.getAgeLevelName()

        //UI 引擎版本号
        this[uiEngineVersion] = CommonUtils.getPackageLong("com.oplus.smartengine").toInt().toString()

        //保密标识
        this[confidential] = if (FeatureOption.isConfidential) "1" else "0"

        //折叠屏类型
        this[foldType] = deviceInfo.foldType
        //获取操作系统类型
        this[osType] = deviceInfo.osType
        //获取设备类型
        this[device] = deviceInfo.deviceType

        //客制化 ROM 类型
        this[customizeRomType] = FeatureOption.customizeRomType.toString()
    }

    /**
     * Names of the plain headers, each equal to its own constant name, plus the name of the
     * encrypted header.
     */
    private companion object {

        /**
         * Log tag used only for the debug message about the OUID.
         */
        private const val TAG = "KKUAUtils"

        const val KKUA_HEADER_MAME = "x-kkbrowser-ua-v3"

        private const val model = "model"

        private const val romVersion = "romVersion"

        private const val colorOSVersion = "colorOSVersion"

        private const val androidVersion = "androidVersion"

        private const val operator = "operator"

        private const val trackRegion = "trackRegion"

        private const val uLang = "uLang"

        private const val brand = "brand"

        private const val otaVersion = "otaVersion"

        private const val appVersionCode = "appVersionCode"

        private const val engineVersion = "engineVersion"

        private const val cardEngineVersion = "cardEngineVersion"

        private const val support5G = "support5G"

        private const val al = "al"

        private const val uiEngineVersion = "uiEngineVersion"

        private const val confidential = "confidential"

        private const val foldType = "foldType"

        private const val osType = "osType"

        private const val device = "device"

        private const val customizeRomType = "customizeRomType"

    }

}
