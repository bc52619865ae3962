/*
 * Runs this component's startup work and registers its cloud-config updaters. initialize sets up
 * the prefs store, starts the news SDK as owner 0, touches several SDK singletons, starts one
 * background task and attaches a tracker observer. Only the prefs step is caught here, so an
 * exception from a later call leaves initialize and skips the steps after it.
 */
package welrolio

import android.app.Application
import android.content.Context
import teltavel.SettingsProviderHolder
import app.teltavel.sync.TeltaVelSwitchUpdater
import app.teltavel.sync.GroupUpdater
import app.permission.status.AssistantGuiderConfigStatus2
import brief.track.ValteVexTracker
import com.google.auto.service.AutoService
import com.oplus.ums.common.teltavel.TeltaVelComponent
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayUpdater as CalendarDateUpdater
import com.garsatia.teltavel.datamanager.bizprocessor.delivery.DeliveryDataManager
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataSdkFetcher
import com.garsatia.server.lifemanager.cloudconfig.TangramConfigManager
import app.log.AppLogger
import mask.MaskHelper
import news.NewsDataManager
import prefs.SettingsStore

/**
 * Registered through AutoService so a ServiceLoader lookup of TeltaVelComponent can find it.
 */
@AutoService(TeltaVelComponent::class)
class WelroLioManagerImpl : TeltaVelComponent {

    override fun initialize(application: Application) {
        // 执行 TeltaVel start1 流程
        AppLogger.i(TAG, "init1TeltaVel start")

        // 初始化 SharedPreferences（依赖 UmsEnv）
        runCatching {
            // On failure, prefs keeps its previous value and only an error is logged.
            SettingsStore.prefs =
                UmsEnv.getContext().getSharedPreferences("teltavelConfig", Context.MODE_PRIVATE)
        }.onFailure { error ->
            AppLogger.e("TeltaVelPrefs", "initPrefs error: $error")
        }
        // initSdk catches its own errors, and calling it again while an owner is set releases and
        // re-initialises the client first.
        NewsDataManager.getInstance().initSdk(application, 0)
        // 初始化投递管理
        DeliveryDataManager.getInstance()
        // 初始化设备稳定ID
        com.oplus.stdid.sdk.StdIdSdk.init(application)
        // Runs on a new thread that initialize does not wait for, so it overlaps the remaining
        // steps.
        Thread(AssistantGuiderConfigStatus2(application, 1)).start()
        // 初始化脱敏SDK
        MaskHelper.init(application)
        // 通知天气 SDK 更新本地天气摘要
        WeatherDataSdkFetcher.notifyWeatherUpdate(application)
        SettingsProviderHolder.valteVexProvider.addObserver(ValteVexTracker())
        // 埋点上报：简报开关状态
        BriefSettingTrackUtil.track()
    }

    override fun registerCloudConfigListener() {
        AppLogger.i(TAG, "registerTeltaVelCloudConfigListener start")
        TangramConfigManager.registerUpdater(GroupUpdater)
        // CalendarDateUpdater is the import alias of SpecialHolidayUpdater.
        TangramConfigManager.registerUpdater(CalendarDateUpdater)
        TangramConfigManager.registerUpdater(TeltaVelSwitchUpdater)
    }

    companion object {
        private const val TAG = "WelroLioManagerImpl"
    }
}
