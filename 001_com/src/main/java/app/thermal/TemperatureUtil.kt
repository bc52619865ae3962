/*
 * Reads two device temperatures in degrees Celsius. Battery temperature comes from the sticky
 * battery-changed broadcast. Skin temperature comes from a raw Binder transaction to the horae
 * system service, and only when a system property, read once per process, allows it. Both readers
 * catch every Throwable and return -1 when no value is available. Errors are logged only when the
 * logger's print policy permits.
 */
package app.thermal

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.os.SystemProperties
import kotlin.jvm.JvmStatic
import app.log.AppLogger

/**
 * TemperatureUtil — 温度采集工具类
 *
 * ==================== 核心能力总览 ====================
 *
 * | 方法                  | 数据源                                 |
 * |----------------------|---------------------------------------|
 * | getSkinTemperature() | horae 服务（Binder 事务 17）             |
 * | getBatteryTemperature| ACTION_BATTERY_CHANGED 粘性广播          |
 *
 * ==================== 使用说明 ====================
 *
 * 1. getSkinTemperature() — 查询当前壳温
 * 2. getBatteryTemperature() — 查询当前电池温度
 * 3. isHoraeEnabled() — 检查 horae 服务是否被系统属性启用
 */
object TemperatureUtil {

    @JvmField
    var cachedTemperature: Pair<Long, Float>? = null

    /**
     * 系统属性 persist.sys.horae.enable 为 1（默认值）时视为 horae 服务已启用。
     */
    @JvmStatic
    fun isHoraeEnabled(): Boolean {
        // A missing property counts as 1 and means enabled; any other value, such as 0 or 2,
        // disables skin readings.
        return SystemProperties.getInt("persist.sys.horae.enable", 1) == 1
    }

    /**
     * 首次访问时读取并缓存 [isHoraeEnabled] 的结果，
     * 未启用时 getSkinTemperature() 不再查找服务，直接返回 -1。
     */
    val horaeEnabled by lazy {
        // Because the value is computed once, a property change after the first access is not seen
        // by getSkinTemperature for the rest of the process.
        isHoraeEnabled()
    }

    /**
     * 查询当前设备电池温度。
     *
     * 数据来源：ACTION_BATTERY_CHANGED 粘性广播的 EXTRA_TEMPERATURE 字段（单位 0.1°C）。
     *
     * @param  context  用于注册粘性广播的 Context
     * @return 电池温度（°C）；无法获取时返回 -1
     */
    @JvmStatic
    fun getBatteryTemperature(context: Context): Float {
        return try {
            // A null receiver only fetches the current sticky intent without registering anything;
            // a null result means no broadcast is available and gives -1.
            val batteryStatus = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            ) ?: return -1f

            // Int.MAX_VALUE marks a missing extra, so it is not mistaken for a real reading.
            // Example: 325 tenths gives 32.5.
            val temp = batteryStatus.getIntExtra(
                BatteryManager.EXTRA_TEMPERATURE,
                Int.MAX_VALUE
            )
            if (temp == Int.MAX_VALUE) -1f else temp / 10f
        } catch (e: Throwable) {
            // Any failure, including from registerReceiver, yields -1; it is logged only if the
            // ERROR level passes the policy.
            if (AppLogger.printPolicy.shouldPrint(Log.ERROR, "TemperatureUtil", "")) {
                AppLogger.error(
                    "TemperatureUtil",
                    "getCurrentBatteryTemperature failure! $e",
                    false, "", false, 1, false, null
                )
            }
            -1f
        }
    }

    // ==================== getSkinTemperature — 从 horae 服务查询壳温 ====================

    /**
     * 从 horae 服务查询当前壳温。
     *
     * 通信路径：
     *   ServiceManager.checkService("horae")
     *     → 写入接口标识 com.oplus.horae.IHoraeService
     *       → IBinder.transact(17) → 从回复中读取浮点温度（°C）
     *
     * @return 当前壳温（°C）；horae 服务未启用、不存在或调用异常均返回 -1f
     * @see TemperatureUtil.horaeEnabled
     */
    @JvmStatic
    fun getSkinTemperature(): Float {
        // When disabled, it returns without looking up or calling the service.
        if (!horaeEnabled) return -1f

        var skinTemperature = -1f
        var serviceManager: IBinder? = null

        try {
            // A failed lookup leaves the binder null, just like an absent service, so -1 is
            // returned.
            serviceManager = ServiceManager.checkService("horae")
        } catch (e: Throwable) {
            // 查找失败按服务不存在处理
        }

        if (serviceManager != null) {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                // The interface token is written first, then transaction 17 is sent synchronously
                // with flags 0, and the reply's first value is read as a float.
                data.writeInterfaceToken("com.oplus.horae.IHoraeService")
                serviceManager.transact(17, data, reply, 0)
                skinTemperature = reply.readFloat()
            } catch (e: Throwable) {
                if (AppLogger.currentPrintPolicy().shouldPrint(Log.ERROR, "TemperatureUtil", "")) {
                    AppLogger.error(
                        "TemperatureUtil",
                        "getCurrentSkinTemperature failure! $e",
                        false, "", false, 1, false, null
                    )
                }
            }
            // Both parcels are recycled after the try, so they go back to the pool on success and
            // on failure alike.
            reply.recycle()
            data.recycle()
        }

        return skinTemperature
    }

}
