/*
 * Wraps a CardService and forwards each interface call to a proxy, by default a dynamic proxy
 * around the wrapped service, while writing the arguments of configuration and mode calls into a
 * ServiceConfig. The recorded state includes listeners, interceptors, font scales, theme, blur
 * support, dynamic config and three maps keyed by identifier (registration, inspiration mode,
 * animation). serviceConfig exposes that state, and applyServiceConfig replays it through the same
 * forwarding methods of any delegator, in a fixed order. Many mode and animation calls choose
 * between an identifier-aware overload and an older overload by comparing getCardEngineVersionCode
 * with 100014. A separate path resolves an APK source path for ResourceInjector, and a reflective
 * probe of the wrapped service decides whether injection is needed.
 */
package org.brivirel.card.sdk

import android.app.Activity
import android.app.WallpaperColors
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log

import com.accountbase.AccountLogger
import com.nearme.instant.xcard.CardMessageManager
import com.nearme.instant.xcard.ICardEngineCallback
import com.nearme.instant.xcard.ICardEngineListener
import com.nearme.instant.xcard.ICardMessageCallback
import com.nearme.instant.xcard.ICardStatusListener
import com.nearme.instant.xcard.IInterceptor
import com.nearme.instant.xcard.ILaunchInterceptor
import com.nearme.instant.xcard.ILaunchInterceptorV1
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider
import com.nearme.instant.xcard.provider.HostLocationProvider
import com.nearme.instant.xcard.statitics.StatConfig

import java.io.File
import java.lang.reflect.Proxy

import org.brivirel.card.api.AppInfo
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardConfig
import org.brivirel.card.api.CardInfo
import org.brivirel.card.api.CardService
import org.brivirel.card.api.DownloadListener
import org.brivirel.card.api.GetAllAppsListener
import org.brivirel.card.api.Inset
import org.brivirel.card.api.InstallListener
import org.brivirel.card.api.RuntimeErrorListener
import org.brivirel.card.api.StatisticsListener
import org.brivirel.card.api.UninstallListener
import org.brivirel.card.api.debug.CardDebugController
import org.brivirel.card.api.debug.CardDebugService
import org.brivirel.card.sdk.utils.CardConfigHelper
import org.brivirel.card.sdk.utils.ResourceInjector

/**
 * service is the wrapped implementation, and only needInjectResource reads it directly; every
 * CardService call goes to proxy. proxy defaults to service.proxy(), built once at construction.
 * info may be null, which makes supportHotReload false and makes injectResource look up the
 * platform package instead.
 */
class CardServiceDelegator(
    private val service: CardService,
    val info: CardPluginInfo? = null,
    private val proxy: CardService = service.proxy()
) : CardService {

    /**
     * Each MODE_* tag is stored under KEY_INSPIRATION_MODE and records which update overload last
     * ran for an identifier, so applyServiceConfig can call the same overload again. The tags
     * ending in V1, plus MODE_SINGLE_CLOCK_V2, are written under DEFAULT_IDENTIFIER by overloads
     * that take no identifier; the rest are written under the caller's identifier.
     */
    companion object {
        const val TAG = "CardServiceDelegator"
        const val MODE_SINGLE_CLOCK_V1 = "singleClockV1"
        const val MODE_SINGLE_CLOCK_V2 = "singleClockV2"
        const val MODE_SINGLE_CLOCK_V3 = "singleClockV3"
        const val MODE_MATERIAL_V1 = "materialModeV1"
        const val MODE_MATERIAL_V2 = "materialModeV2"
        const val MODE_INVERSE_V1 = "inverseModeV1"
        const val MODE_INVERSE_V2 = "inverseModeV2"
        const val MODE_NORMAL_V1 = "normalModeV1"
        const val MODE_NORMAL_V2 = "normalModeV2"
        const val MODE_SINGLE_WALLPAPER_V1 = "singleWallpaperV1"
        const val MODE_SINGLE_WALLPAPER_V2 = "singleWallpaperV2"
        const val MODE_SINGLE_WALLPAPER_V3 = "singleWallpaperV3"
        /**
         * These keys name the entries of the inner maps in ServiceConfig. applyServiceConfig reads
         * them back with safe casts, so a missing entry or one of the wrong type becomes null and
         * then falls back to false, Bundle.EMPTY or a skipped replay.
         */
        const val KEY_IS_DARK = "isDark"
        const val KEY_COLOR_INT = "colorInt"
        const val KEY_PARAMS = "params"
        const val KEY_FROM_LIGHT_TO_DARK = "fromLightToDark"
        const val KEY_IS_OUT_WINDOW_BLUR = "isOutWindowBlur"
        const val KEY_INSPIRATION_MODE = "inspirationMode"
        const val KEY_SEED_COLOR = "seedColor"
        const val KEY_IDENTIFIER = "identifier"
        const val KEY_STYLE_KEY = "styleKey"
        /**
         * Overloads without an identifier record under this key. A caller who passes identifier 0
         * to an identifier-aware overload writes into the same slot.
         */
        const val DEFAULT_IDENTIFIER = 0

        // Wraps the service in a dynamic proxy handled by ProxyHandler.
        fun CardService.proxy(): CardService {
            // The proxy uses the wrapped object's class loader and implements only CardService, so
            // the cast holds. Every call on it goes to the ProxyHandler built around the receiver.
            return Proxy.newProxyInstance(
                this.javaClass.classLoader,
                arrayOf(CardService::class.java),
                ProxyHandler(this)
            ) as CardService
        }
    }

    /**
     * Recorder for everything applyServiceConfig can replay. The setters below write into it, and
     * serviceConfig returns this same instance.
     */
    private val mConfig: ServiceConfig = ServiceConfig()

    /**
     * Logs null when no plugin info was supplied.
     */
    init {
        Log.d(TAG, "engineCode = ${info?.getEngineCode()}")
    }

    /**
     * Init calls, location providers, setConfig, setResContext and the other plain pass-throughs
     * are not recorded, so applyServiceConfig never replays them.
     */
    override fun init(context: Context, appKey: String) {
        proxy.init(context, appKey)
    }

    override fun initOaps(appId: String, appSecret: String) {
        proxy.initOaps(appId, appSecret)
    }

    override fun setLocationAsyncProvider(provider: HostLocationAsyncProvider) {
        proxy.setLocationAsyncProvider(provider)
    }

    override fun init(context: Context, appKey: String, callback: ICardEngineCallback?) {
        proxy.init(context, appKey, callback)
    }

    override fun init(context: Context, appKey: String, listener: ICardEngineListener?) {
        proxy.init(context, appKey, listener)
    }

    override fun setLocationProvider(provider: HostLocationProvider) {
        proxy.setLocationProvider(provider)
    }

    /**
     * A null params becomes Bundle.EMPTY both in the record and in the forwarded call. The
     * existing inner map is reused, so keys written earlier for this identifier stay. The record
     * is written before forwarding, so it remains even if the proxy call throws.
     */
    override fun registerIdentifier(identifier: Int, isOutWindowBlur: Boolean, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        val newParams: MutableMap<String, Any?> = mConfig.identifierParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_IS_OUT_WINDOW_BLUR, isOutWindowBlur)
        newParams.put(KEY_PARAMS, mode)
        mConfig.identifierParamsMap.put(identifier, newParams)
        proxy.registerIdentifier(identifier, isOutWindowBlur, mode)
    }

    /**
     * Only the registration entry is removed. Inspiration mode and animation entries for the same
     * identifier remain and are still replayed by applyServiceConfig.
     */
    override fun unRegisterIdentifier(identifier: Int, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        mConfig.identifierParamsMap.remove(identifier)
        proxy.unRegisterIdentifier(identifier, mode)
    }

    override fun clearImageCache() {
        proxy.clearImageCache()
    }

    override fun setConfig(cardConfig: CardConfig?) {
        proxy.setConfig(cardConfig)
    }

    /**
     * Only the last bundle is kept, including null. applyServiceConfig replays it last and only if
     * it is non-null. The returned Bundle comes from the engine.
     */
    override fun setDynamicConfig(bundle: Bundle?): Bundle {
        mConfig.dynamicConfig = bundle
        return proxy.setDynamicConfig(bundle)
    }

    /**
     * Not part of CardService. proxy.cardMessageManager calls getCardMessageManager. When that
     * returns null, the safe call skips setCallback, but the callback is still recorded.
     */
    fun setCardMemoryInfoCallback(callback: ICardMessageCallback) {
        proxy.cardMessageManager?.setCallback(callback)
        mConfig.messageCallback = callback
    }

    /**
     * A null interceptor is recorded as well. Replay skips null, so clearing the interceptor here
     * is not carried over by applyServiceConfig.
     */
    override fun setCardInterceptor(interceptor: IInterceptor?) {
        proxy.setCardInterceptor(interceptor)
        mConfig.interceptor = interceptor
    }

    override fun resumeWindowBlur(identifier: Int) {
        proxy.resumeWindowBlur(identifier)
    }

    /**
     * Records MODE_SINGLE_WALLPAPER_V3 with the seed colour, dark flag, style key (which may be
     * null) and params. It then forwards without a version check. Both bitmap-based replays end up
     * here, so this overload rewrites their entries to the V3 tag.
     */
    override fun updateToSingleColorModeWithSeedColor(
        identifier: Int,
        seedColor: Int,
        isDark: Boolean,
        styleKey: String?,
        params: Bundle?
    ) {
        val mode: Bundle = params ?: Bundle.EMPTY
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_SINGLE_WALLPAPER_V3)
        newParams.put(KEY_SEED_COLOR, seedColor)
        newParams.put(KEY_IS_DARK, isDark)
        newParams.put(KEY_STYLE_KEY, styleKey)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationModeParamsMap.put(identifier, newParams)
        proxy.updateToSingleColorModeWithSeedColor(identifier, seedColor, isDark, styleKey, mode)
    }

    /**
     * Records under the given identifier, then forwards. For example, version code 100015 calls
     * the identifier overload, while 100014 calls the two-argument overload, which drops the
     * identifier even though the record keeps it. The version code is queried through the proxy on
     * every call.
     */
    override fun executeAnima(identifier: Int, fromLightToDark: Boolean, params: Bundle?): Boolean {
        val mode: Bundle = params ?: Bundle.EMPTY
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationAnimationParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_FROM_LIGHT_TO_DARK, fromLightToDark)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationAnimationParamsMap.put(identifier, newParams)
        return if (getCardEngineVersionCode() > 100014) proxy.executeAnima(identifier, fromLightToDark, mode)
        else proxy.executeAnima(fromLightToDark, mode)
    }

    /**
     * KEY_PARAMS is left untouched. After executeAnima(true, b) and then executeAnima(false), the
     * default entry holds false with bundle b, and a replay calls executeAnima(false, b).
     */
    override fun executeAnima(fromLightToDark: Boolean): Boolean {
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationAnimationParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_FROM_LIGHT_TO_DARK, fromLightToDark)
        mConfig.inpsirationAnimationParamsMap.put(DEFAULT_IDENTIFIER, newParams)
        return proxy.executeAnima(fromLightToDark)
    }

    /**
     * The raw params, possibly null, is recorded, while Bundle.EMPTY is forwarded. On replay a
     * null entry fails the safe cast and becomes Bundle.EMPTY again.
     */
    override fun executeAnima(fromLightToDark: Boolean, params: Bundle?): Boolean {
        val mode: Bundle = params ?: Bundle.EMPTY
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationAnimationParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_FROM_LIGHT_TO_DARK, fromLightToDark)
        newParams.put(KEY_PARAMS, params)
        mConfig.inpsirationAnimationParamsMap.put(DEFAULT_IDENTIFIER, newParams)
        return proxy.executeAnima(fromLightToDark, mode)
    }

    /**
     * Here the engine is called before the record is written, so an exception from the proxy
     * leaves the old record. On engines at or below 100014 the identifier and params are not
     * forwarded, but they are still recorded.
     */
    override fun updateToInverseColorMode(identifier: Int, isDark: Boolean, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        if (getCardEngineVersionCode() > 100014) {
            proxy.updateToInverseColorMode(identifier, isDark, mode)
        } else {
            proxy.updateToInverseColorMode(isDark)
        }
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_INVERSE_V2)
        newParams.put(KEY_IS_DARK, isDark)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationModeParamsMap.put(identifier, newParams)
    }

    /**
     * Same order and version gate as updateToInverseColorMode, recorded as MODE_MATERIAL_V2.
     */
    override fun updateToMaterialMode(identifier: Int, isDark: Boolean, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        if (getCardEngineVersionCode() > 100014) {
            proxy.updateToMaterialMode(identifier, isDark, mode)
        } else {
            proxy.updateToMaterialMode(isDark)
        }
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_MATERIAL_V2)
        newParams.put(KEY_IS_DARK, isDark)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationModeParamsMap.put(identifier, newParams)
    }

    /**
     * Same order and version gate as updateToInverseColorMode, recorded as MODE_NORMAL_V2.
     */
    override fun updateToNormalMode(identifier: Int, isDark: Boolean, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        if (getCardEngineVersionCode() > 100014) {
            proxy.updateToNormalMode(identifier, isDark, mode)
        } else {
            proxy.updateToNormalMode(isDark)
        }
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_NORMAL_V2)
        newParams.put(KEY_IS_DARK, isDark)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationModeParamsMap.put(identifier, newParams)
    }

    /**
     * Recorded as MODE_SINGLE_CLOCK_V3 with KEY_COLOR_INT. On older engines only colorInt reaches
     * the engine.
     */
    override fun updateToSingleClockMode(identifier: Int, colorInt: Int, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        if (getCardEngineVersionCode() > 100014) {
            proxy.updateToSingleClockMode(identifier, colorInt, mode)
        } else {
            proxy.updateToSingleClockMode(colorInt)
        }
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_SINGLE_CLOCK_V3)
        newParams.put(KEY_COLOR_INT, colorInt)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationModeParamsMap.put(identifier, newParams)
    }

    /**
     * The first argument is recorded under KEY_COLOR_INT in the DEFAULT_IDENTIFIER entry. The
     * MODE_SINGLE_CLOCK_V2 replay reads it from there and passes it back as the first argument.
     * Keys left from earlier modes, such as KEY_SEED_COLOR, stay in the reused map.
     */
    override fun updateToSingleColorMode(identifier: Int, isDark: Boolean) {
        proxy.updateToSingleColorMode(identifier, isDark)
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_SINGLE_CLOCK_V2)
        newParams.put(KEY_COLOR_INT, identifier)
        newParams.put(KEY_IS_DARK, isDark)
        mConfig.inpsirationModeParamsMap.put(DEFAULT_IDENTIFIER, newParams)
    }

    /**
     * The bitmap itself is never stored; only its primary colour is kept as KEY_SEED_COLOR. A
     * later replay therefore cannot repeat this call. It uses updateToSingleColorModeWithSeedColor
     * with style key "STYLE_CONTENT" instead.
     */
    override fun updateToSingleColorMode(identifier: Int, bitmap: Bitmap?, isDark: Boolean, params: Bundle?) {
        val mode: Bundle = params ?: Bundle.EMPTY
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(identifier) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_SINGLE_WALLPAPER_V2)
        if (bitmap != null) {
            try {
                // WallpaperColors.fromBitmap extracts colours from the bitmap, and
                // primaryColor.toArgb packs the first one into an ARGB int.
                newParams.put(KEY_SEED_COLOR, WallpaperColors.fromBitmap(bitmap).primaryColor.toArgb())
            } catch (e: Exception) {
                // On failure the error is only logged. Any seed colour recorded by an earlier call
                // stays in the reused map and is what a replay would use.
                AccountLogger.logError(e, StringBuilder("get seed color error : "), TAG)
            }
        }
        newParams.put(KEY_IS_DARK, isDark)
        newParams.put(KEY_PARAMS, mode)
        mConfig.inpsirationModeParamsMap.put(identifier, newParams)
        // Unlike the other bitmap overload, the record is written before the version gate, so it
        // is kept even if forwarding throws.
        if (getCardEngineVersionCode() > 100014) {
            proxy.updateToSingleColorMode(identifier, bitmap, isDark, mode)
        } else {
            proxy.updateToSingleColorMode(bitmap, isDark)
        }
    }

    /**
     * The V1 overloads without an identifier record under DEFAULT_IDENTIFIER. This one and
     * updateToInverseColorMode record first and then forward; the normal and material ones forward
     * first.
     */
    override fun updateToSingleClockMode(colorInt: Int) {
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_SINGLE_CLOCK_V1)
        newParams.put(KEY_COLOR_INT, colorInt)
        mConfig.inpsirationModeParamsMap.put(DEFAULT_IDENTIFIER, newParams)
        proxy.updateToSingleClockMode(colorInt)
    }

    override fun setResContext(resContext: Context?) {
        proxy.setResContext(resContext)
    }

    override fun updateToInverseColorMode(isDark: Boolean) {
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_INVERSE_V1)
        newParams.put(KEY_IS_DARK, isDark)
        mConfig.inpsirationModeParamsMap.put(DEFAULT_IDENTIFIER, newParams)
        proxy.updateToInverseColorMode(isDark)
    }

    override fun updateToNormalMode(isDark: Boolean) {
        proxy.updateToNormalMode(isDark)
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_NORMAL_V1)
        newParams.put(KEY_IS_DARK, isDark)
        mConfig.inpsirationModeParamsMap.put(DEFAULT_IDENTIFIER, newParams)
    }

    override fun updateToMaterialMode(isDark: Boolean) {
        proxy.updateToMaterialMode(isDark)
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_MATERIAL_V1)
        newParams.put(KEY_IS_DARK, isDark)
        mConfig.inpsirationModeParamsMap.put(DEFAULT_IDENTIFIER, newParams)
    }

    /**
     * Recorded as MODE_SINGLE_WALLPAPER_V1 under DEFAULT_IDENTIFIER. A replay calls the seed
     * colour overload with identifier 0 and only if a seed colour was extracted.
     */
    override fun updateToSingleColorMode(bitmap: Bitmap?, isDark: Boolean) {
        val newParams: MutableMap<String, Any?> = mConfig.inpsirationModeParamsMap.get(DEFAULT_IDENTIFIER) ?: HashMap()
        newParams.put(KEY_INSPIRATION_MODE, MODE_SINGLE_WALLPAPER_V1)
        newParams.put(KEY_IS_DARK, isDark)
        if (bitmap != null) {
            try {
                newParams.put(KEY_SEED_COLOR, WallpaperColors.fromBitmap(bitmap).primaryColor.toArgb())
            } catch (e: Exception) {
                AccountLogger.logError(e, StringBuilder("get seed color error : "), TAG)
            }
        }
        mConfig.inpsirationModeParamsMap.put(DEFAULT_IDENTIFIER, newParams)
        proxy.updateToSingleColorMode(bitmap, isDark)
    }

    /**
     * Card and inset creation, queries, install, download and similar calls are forwarded without
     * recording.
     */
    override fun createCard(context: Context): Card {
        return proxy.createCard(context)
    }

    override fun createCard(context: Context, packageName: String): Card {
        return proxy.createCard(context, packageName)
    }

    override fun isInitIdentifier(identifier: Int, params: Bundle?): Boolean {
        return proxy.isInitIdentifier(identifier, params)
    }

    override fun createInset(activity: Activity): Inset {
        return proxy.createInset(activity)
    }

    override fun createInset(activity: Activity, packageName: String): Inset {
        return proxy.createInset(activity, packageName)
    }

    override fun getAllApps(listener: GetAllAppsListener) {
        proxy.getAllApps(listener)
    }

    override fun getAppInfo(packageName: String): AppInfo? {
        return proxy.getAppInfo(packageName)
    }

    override fun getCardInfo(packageName: String): CardInfo? {
        return proxy.getCardInfo(packageName)
    }

    override fun getPlatformVersion(): Int {
        return proxy.getPlatformVersion()
    }

    override fun getPermissionDescriptions(packageName: String): Collection<String> {
        return proxy.getPermissionDescriptions(packageName)
    }

    override fun grantPermissions(packageName: String): Boolean {
        return proxy.grantPermissions(packageName)
    }

    override fun install(packageName: String, versionCode: Int, listener: InstallListener?) {
        proxy.install(packageName, versionCode, listener)
    }

    override fun install(packageName: String, version: String, listener: InstallListener?) {
        proxy.install(packageName, version, listener)
    }

    override fun uninstall(packageName: String, listener: UninstallListener?) {
        proxy.uninstall(packageName, listener)
    }

    override fun download(packageName: String, versionCode: Int, listener: DownloadListener?) {
        proxy.download(packageName, versionCode, listener)
    }

    override fun download(packageName: String, version: String, listener: DownloadListener?) {
        proxy.download(packageName, version, listener)
    }

    override fun setRuntimeErrorListener(listener: RuntimeErrorListener?) {
        proxy.setRuntimeErrorListener(listener)
    }

    /**
     * Recorded before forwarding; replayed only when non-null.
     */
    override fun setStatConfig(config: StatConfig?) {
        mConfig.statConfig = config
        proxy.setStatConfig(config)
    }

    override fun suppressPermissionDialog(suppress: Boolean) {
        proxy.suppressPermissionDialog(suppress)
    }

    /**
     * Only the theme string is recorded. A replay passes the context given to applyServiceConfig
     * instead.
     */
    override fun setTheme(context: Context?, theme: String?) {
        proxy.setTheme(context, theme)
        mConfig.theme = theme
    }

    /**
     * Each font scale is stored separately, so a replay restores a bound only if it was set.
     */
    override fun setMinFontScale(minFontScale: Float) {
        proxy.setMinFontScale(minFontScale)
        mConfig.minFontScale = minFontScale
    }

    override fun setMaxFontScale(maxFontScale: Float) {
        proxy.setMaxFontScale(maxFontScale)
        mConfig.maxFontScale = maxFontScale
    }

    /**
     * Both launch interceptor kinds are kept. A replay sets the V1 interceptor before the plain
     * one.
     */
    override fun setLaunchInterceptor(interceptor: ILaunchInterceptor?) {
        proxy.setLaunchInterceptor(interceptor)
        mConfig.launchInterceptor = interceptor
    }

    override fun setLaunchInterceptorV1(interceptorV1: ILaunchInterceptorV1?) {
        proxy.setLaunchInterceptorV1(interceptorV1)
        mConfig.launchInterceptorV1 = interceptorV1
    }

    override fun isSetStatConfig(): Boolean {
        return proxy.isSetStatConfig()
    }

    override fun queryStatus(context: Context, listener: ICardStatusListener, vararg params: String) {
        proxy.queryStatus(context, listener, *params)
    }

    override fun setSdkInitTimeParams(bundle: Bundle) {
        proxy.setSdkInitTimeParams(bundle)
    }

    /**
     * Recorded state is not cleared, so serviceConfig still holds it after release.
     */
    override fun release() {
        proxy.release()
    }

    /**
     * Every version gate in this class reads this value through the proxy, so it reflects the
     * engine currently behind the proxy.
     */
    override fun getCardEngineVersionCode(): Int {
        return proxy.getCardEngineVersionCode()
    }

    override fun getCardEngineVersion(): String {
        return proxy.getCardEngineVersion()
    }

    /**
     * The three getters read the proxy's properties, which in Kotlin call the matching get
     * methods.
     */
    override fun getCardMessageManager(): CardMessageManager? {
        return proxy.cardMessageManager
    }

    override fun getCardDebugController(): CardDebugController? {
        return proxy.cardDebugController
    }

    override fun getCardDebugService(): CardDebugService? {
        return proxy.cardDebugService
    }

    override fun setStatisticsListener(listener: StatisticsListener?) {
        proxy.setStatisticsListener(listener)
        mConfig.statisticslistener = listener
    }

    /**
     * The flag and the reserved map are stored together. A replay happens only when the flag was
     * set, and then passes the stored map, which may be null.
     */
    override fun setSupportBlurBackground(supportBlurBackground: Boolean, reserved: Map<String, Any>?) {
        proxy.setSupportBlurBackground(supportBlurBackground, reserved)
        mConfig.supportBlurBackground = supportBlurBackground
        mConfig.blurReserved = reserved
    }

    /**
     * Although this is a query, the last option value is recorded. A replay calls isSupport again
     * and ignores the result.
     */
    override fun isSupport(engineOptions: Int): Boolean {
        mConfig.support = engineOptions
        return proxy.isSupport(engineOptions)
    }

    // Replays a previously recorded configuration onto this service.
    fun applyServiceConfig(context: Context, config: ServiceConfig?) {
        if (config == null) {
            return
        }
        config.supportBlurBackground?.let {
            setSupportBlurBackground(it, config.blurReserved)
        }
        config.messageCallback?.let {
            // This goes through setCardMemoryInfoCallback, so the callback is recorded here even
            // when the message manager is null.
            setCardMemoryInfoCallback(it)
        }
        config.minFontScale?.let {
            setMinFontScale(it)
        }
        config.maxFontScale?.let {
            setMaxFontScale(it)
        }
        if (config.launchInterceptorV1 != null) {
            setLaunchInterceptorV1(config.launchInterceptorV1)
        }
        if (config.launchInterceptor != null) {
            setLaunchInterceptor(config.launchInterceptor)
        }
        if (config.statConfig != null) {
            setStatConfig(config.statConfig)
        }
        if (config.statisticslistener != null) {
            setStatisticsListener(config.statisticslistener)
        }
        if (config.interceptor != null) {
            setCardInterceptor(config.interceptor)
        }
        config.support?.let {
            isSupport(it)
        }
        if (config.theme != null) {
            setTheme(context, config.theme)
        }
        // Each recorded identifier is registered again. A missing blur flag becomes false and
        // missing params become Bundle.EMPTY.
        if (!config.identifierParamsMap.isEmpty()) {
            config.identifierParamsMap.keys.forEach { identifierKey ->
                val identifier = identifierKey.toInt()
                val identifierParams = config.identifierParamsMap.get(identifier)
                if (identifierParams != null) {
                    val isOutWindowBlur = identifierParams.get(KEY_IS_OUT_WINDOW_BLUR) as? Boolean ?: false
                    val params: Bundle = identifierParams.get(KEY_PARAMS) as? Bundle ?: Bundle.EMPTY
                    registerIdentifier(identifier, isOutWindowBlur, params)
                }
            }
        }
        if (!config.inpsirationModeParamsMap.isEmpty()) {
            config.inpsirationModeParamsMap.keys.forEach { identifierKey ->
                val identifier = identifierKey.toInt()
                val mode = config.inpsirationModeParamsMap.get(identifier)
                if (mode != null) {
                    val inspirationMode = mode.get(KEY_INSPIRATION_MODE) as? String
                    val colorInt = mode.get(KEY_COLOR_INT) as? Int
                    val styleKey = mode.get(KEY_STYLE_KEY) as? String
                    val isDark = mode.get(KEY_IS_DARK) as? Boolean
                    val seedColor = mode.get(KEY_SEED_COLOR) as? Int
                    val params: Bundle = mode.get(KEY_PARAMS) as? Bundle ?: Bundle.EMPTY
                    // A tag that is null or unknown matches no branch, and that entry is skipped.
                    // The clock branches also skip when no colour int was recorded.
                    when (inspirationMode) {
                        MODE_SINGLE_CLOCK_V1 -> colorInt?.let { updateToSingleClockMode(colorInt) }
                        MODE_SINGLE_CLOCK_V2 -> colorInt?.let { updateToSingleColorMode(colorInt, isDark ?: false) }
                        MODE_SINGLE_CLOCK_V3 -> colorInt?.let {
                            // The version gate inside updateToSingleClockMode is checked against
                            // the target engine, not the one the state was recorded on.
                            updateToSingleClockMode(identifier, colorInt, params)
                        }
                        MODE_MATERIAL_V1 -> updateToMaterialMode(isDark ?: false)
                        MODE_MATERIAL_V2 -> updateToMaterialMode(identifier, isDark ?: false, params)
                        MODE_INVERSE_V1 -> updateToInverseColorMode(isDark ?: false)
                        MODE_INVERSE_V2 -> updateToInverseColorMode(identifier, isDark ?: false, params)
                        MODE_NORMAL_V1 -> updateToNormalMode(isDark ?: false)
                        MODE_NORMAL_V2 -> updateToNormalMode(identifier, isDark ?: false, params)
                        // Because no bitmap was recorded, the wallpaper V1 and V2 entries are
                        // replayed through the seed colour overload with the fixed style key
                        // "STYLE_CONTENT". This rewrites their records as
                        // MODE_SINGLE_WALLPAPER_V3. Without a seed colour nothing is replayed.
                        MODE_SINGLE_WALLPAPER_V1 -> {
                            if (seedColor != null) {
                                updateToSingleColorModeWithSeedColor(identifier, seedColor, isDark ?: false,
                                    "STYLE_CONTENT", params)
                            }
                        }
                        MODE_SINGLE_WALLPAPER_V2 -> {
                            if (seedColor != null) {
                                updateToSingleColorModeWithSeedColor(identifier, seedColor, isDark ?: false,
                                    "STYLE_CONTENT", params)
                            }
                        }
                        // Only V3 keeps the recorded style key, which may be null.
                        MODE_SINGLE_WALLPAPER_V3 -> {
                            if (seedColor != null) {
                                updateToSingleColorModeWithSeedColor(identifier, seedColor, isDark ?: false,
                                    styleKey, params)
                            }
                        }
                    }
                }
            }
        }
        // Animations are replayed after the modes.
        if (!config.inpsirationAnimationParamsMap.isEmpty()) {
            config.inpsirationAnimationParamsMap.keys.forEach { identifierKey ->
                val identifier = identifierKey.toInt()
                val mode = config.inpsirationAnimationParamsMap.get(identifier)
                if (mode != null) {
                    val fromLightToDark = mode.get(KEY_FROM_LIGHT_TO_DARK) as? Boolean
                    val params: Bundle = mode.get(KEY_PARAMS) as? Bundle ?: Bundle.EMPTY
                    // Entries under DEFAULT_IDENTIFIER use the two-argument overload. Other
                    // identifiers use the identifier overload, which is again version-gated
                    // against this delegator's engine.
                    if (identifier == CardServiceDelegator.DEFAULT_IDENTIFIER) {
                        executeAnima(fromLightToDark ?: false, params)
                    } else {
                        executeAnima(identifier, fromLightToDark ?: false, params)
                    }
                }
            }
        }
        if (config.dynamicConfig != null) {
            setDynamicConfig(config.dynamicConfig)
        }
    }

    /**
     * Returns the live recorder, not a copy, so later calls on this delegator change what a holder
     * of the reference sees.
     */
    val serviceConfig: ServiceConfig
        get() = mConfig

    /**
     * Requires plugin info with a positive engine code. A null info or a code of 0 or less gives
     * false.
     */
    fun supportHotReload(): Boolean {
        return info != null && info.getEngineCode() > 0
    }

    /**
     * Uses the source directory from the plugin info when there is one. Otherwise it asks
     * CardConfigHelper for the platform package and reads that package's sourceDir. Only
     * NameNotFoundException is caught here; other exceptions from the lookup propagate.
     */
    fun injectResource(packageContext: Context, resContext: Context) {
        var sourcePath: String? = info?.getSourceDir()
        if (sourcePath == null) {
            try {
                val platform = CardConfigHelper.getPlatform(packageContext, resContext)
                sourcePath = packageContext.packageManager.getApplicationInfo(platform, 0).sourceDir
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, "getSourcePath fail.", e)
                sourcePath = ""
            }
        }
        // An empty path, including the one set after a failed lookup, ends the method without
        // injecting anything.
        if (sourcePath == null || sourcePath.isEmpty()) {
            return
        }
        val sourceFile = File(sourcePath)
        // A path that names no file on disk is logged and skipped before ResourceInjector is
        // called.
        if (!sourceFile.exists()) {
            Log.w(TAG, "$sourcePath not exist")
            return
        }
        ResourceInjector.inject(packageContext, resContext, sourcePath)
    }

    /**
     * Probes the wrapped service, not the proxy, by reflection and defaults to true.
     * getDeclaredMethod sees only methods declared on that exact class. A missing or inaccessible
     * method, or a non-Boolean result (the cast throws inside the try), is logged and leaves true.
     * Only a null or false result gives false.
     */
    fun needInjectResource(): Boolean {
        var need = true
        try {
            val method = service.javaClass.getDeclaredMethod("needInjectResource")
            val ret = method.invoke(service)
            if (ret == null || !(ret as Boolean)) {
                need = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "not found needInjectResource func.")
        }
        Log.d(TAG, "needInjectResource $need")
        return need
    }

    /**
     * Every field starts as null or an empty map, and applyServiceConfig treats null as never set.
     * The outer maps are keyed by identifier. Each inner map holds the KEY_* entries with values
     * of mixed types, which is why the replay reads them with safe casts.
     */
    class ServiceConfig {
        var blurReserved: Map<String, Any>? = null
        var supportBlurBackground: Boolean? = null
        var statConfig: StatConfig? = null
        var statisticslistener: StatisticsListener? = null
        var messageCallback: ICardMessageCallback? = null
        var interceptor: IInterceptor? = null
        var support: Int? = null
        var theme: String? = null
        var minFontScale: Float? = null
        var maxFontScale: Float? = null
        var launchInterceptor: ILaunchInterceptor? = null
        var launchInterceptorV1: ILaunchInterceptorV1? = null
        var dynamicConfig: Bundle? = null
        var identifierParamsMap: MutableMap<Int, MutableMap<String, Any?>> = HashMap()
        var inpsirationModeParamsMap: MutableMap<Int, MutableMap<String, Any?>> = HashMap()
        var inpsirationAnimationParamsMap: MutableMap<Int, MutableMap<String, Any?>> = HashMap()
    }
}
