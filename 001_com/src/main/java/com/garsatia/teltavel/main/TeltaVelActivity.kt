/*
 * Hosts the brief feed screen. On first creation it inflates the bound layout, builds a
 * TeltaVelFragment from the launch URI and places it in the container. Through every lifecycle
 * step it reports to DataChangeManager and TimingRefreshManager. Data-change callbacks reach
 * dataChangeListener, which calls refreshActivity, which recreates the activity. The recreated
 * instance gets a saved-state bundle, so it skips the fragment transaction and only rewires
 * ToolbarBehavior. Back gestures never finish the activity: they go through moveTaskToBack, which
 * notifies DataChangeManager before the task leaves. onPause then compares the manager's lastTime
 * against the current time.
 */
package com.garsatia.teltavel.main

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.ActivityAiFlowBinding
import com.oplus.shortcuts.news.widget.iface.NewsWidgetMarker
import com.oplus.systembarlib.ActivitySystemBarController
import com.oplus.systembarlib.InsetsUtils
import com.oplus.systembarlib.SystemBarHost
import com.oplus.systembarlib.SystemBarStyle
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.listener.AppUninstallReceiver
import com.garsatia.teltavel.datamanager.listener.DataChangeManager
import com.garsatia.teltavel.datamanager.listener.HealthStateListener
import com.garsatia.teltavel.datamanager.listener.TimingRefreshManager
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.main.view.ToolbarBehavior
import com.garsatia.teltavel.network.utils.ExecutorHolder

import app.log.AppLogger
import teltavel.ValteVexHelper
import teltavel.display.DisplayHelper
import teltavel.display.SettingsNavigator
import teltavel.display.LocaleUtils.isSimplifiedChinese
import device.isInHomeScreen
import theme.DarkModeUtil.isNightMode
import themeutil.ThemeColorUtil
import com.oplus.ums.common.utils.OsUtils
import settings.RemoveFeatureSettings

/**
 * Implements StyleGetter so that systemBarController.setup(this, this) in onCreate can pull the
 * bar style and inset handling from getSystemBarStyle.
 */
class TeltaVelActivity : AppCompatActivity(), ActivitySystemBarController.StyleGetter, NewsWidgetMarker, SystemBarHost {

    companion object {
        /**
         * A URI with missing parameters falls back to source "0" and displayType "1", but a null
         * URI gives displayType "0". For example, a URI whose query is only source=3 yields
         * newInstance("3", null, "1"), while no URI yields newInstance("0", null, "0").
         */
        private fun createFragmentFromIntent(intent: Intent?): TeltaVelFragment {
            val uri = intent?.data
            if (uri != null) {
                val source = uri.getQueryParameter("source")
                val greetingType = uri.getQueryParameter("greetingType")
                val displayType = uri.getQueryParameter("displayType") ?: "1"
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
                    AppLogger.info("TeltaVelActivity", "source:$source, greetingType:$greetingType, displayType:$displayType")
                }
                return TeltaVelFragment.newInstance(source ?: "0", greetingType, displayType)
            } else {
                if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, "TeltaVelActivity", "")) {
                    AppLogger.debug("TeltaVelActivity", "uri is null, intent$intent")
                }
                return TeltaVelFragment.newInstance("0", null, "0")
            }
        }
    }

    /**
     * A single controller is shared by onCreate's setup call and both callbacks of the style
     * object, so colors and padding set there act on the same state.
     */
    private val systemBarController = ActivitySystemBarController()

    /**
     * Assigned in onCreate before any view access; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityAiFlowBinding

    /**
     * Uninstall receiver
     */
    private var uninstallReceiver: AppUninstallReceiver? = null
    /**
     * Created once per activity instance. Every placement or restore resets it and attaches it
     * again as the app bar's CoordinatorLayout behavior.
     */
    internal val toolbarBehavior: ToolbarBehavior by lazy {
        ToolbarBehavior(this)
    }
    /**
     * Also serves as the lock object in onResume, so the switch check there is serialized on this
     * instance.
     */
    private val valteVexHelper = ValteVexHelper()

    /**
     * Back press moves the task to the background
     */
    private val backPressedCallback by lazy {
        // Created enabled, so on the pre-36 path it consumes every back press and the default
        // finish never happens.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
                    AppLogger.info("TeltaVelActivity", "back pressed, moving to background instead of finishing")
                }
            }
        }
    }

    /**
     * Lazy so that onCreate registers and onDestroy unregisters the same instance; unregistering
     * needs the identical callback object.
     */
    private val backInvokedCallback: OnBackInvokedCallback by lazy {
        OnBackInvokedCallback { moveTaskToBack(true) }
    }

    /**
     * Refreshes the page when [DataChangeManager] reports a data change.
     */
    private val dataChangeListener = object : HealthStateListener {
        // bizType is only logged; every state change leads to refreshActivity regardless of its
        // value.
        override fun onStateChanged(isBackgroundApp: Boolean, bizType: BriefBizType?) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
                AppLogger.info("TeltaVelActivity", "TeltaVelActivity onDataChange: isBackgroundApp=$isBackgroundApp, isFinishing=$isFinishing, isDestroyed=$isDestroyed bizType$bizType")
            }
            refreshActivity(isBackgroundApp)
        }
    }

    /**
     * Returns a new style object on each call; both callbacks close over the activity and the
     * shared controller.
     */
    override fun getSystemBarStyle(): SystemBarStyle = object : SystemBarStyle {
        override fun applyStyle() {
            systemBarController.resetStyle()
            // Light (dark-icon) bars are requested only outside night mode.
            systemBarController.setLightSystemBars(!isNightMode(this@TeltaVelActivity))
            systemBarController.setSystemBarColor(Color.TRANSPARENT)
        }

        override fun applyInsets(windowInsets: WindowInsetsCompat) {
            // The bottom padding and a card background color are applied only while the navigation
            // bar is shown. For example, with a 48 px bar bottom inset the padding is 48 when the
            // bar is shown, and 0 with a transparent color when it is hidden.
            val insets = InsetsUtils.getSystemBarInsets(windowInsets, true)
            systemBarController.let {
                val color = if (it.isNavigationBarShown()) {
                    ThemeColorUtil.getAttrColor(
                        this@TeltaVelActivity,
                        R.attr.couiColorBackgroundWithCard,
                        Color.TRANSPARENT,
                    )
                } else {
                    Color.TRANSPARENT
                }
                it.setSystemBarColor(color)
                it.setInsetsPadding(
                    insets.left,
                    insets.top,
                    insets.right,
                    if (it.isNavigationBarShown()) insets.bottom else 0,
                )
            }
        }
    }

    /**
     * Records the back-home time before moving the task to the background.
     */
    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        // Runs before super, so the manager is notified even when super returns false; super's
        // result is returned unchanged.
        DataChangeManager.getInstance().onBackHome()
        val moveResult = super.moveTaskToBack(nonRoot)
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
            AppLogger.info("TeltaVelActivity", "back pressed, moving to background instead of finishing,move result=$moveResult,")
        }
        return moveResult
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
            AppLogger.info("TeltaVelActivity", "TeltaVelActivity lifecycle create,code=${hashCode()}")
        }
        // Registration comes first so that changes reported during the manager's onCreate already
        // reach this activity.
        DataChangeManager.getInstance().registerListener(dataChangeListener)
        DataChangeManager.getInstance().onCreate()
        // Stamps the current time as the manager's last run at every creation, recreation
        // included.
        TimingRefreshManager.companion.getInstance().lastRunMillis = System.currentTimeMillis()
        // Outside Simplified Chinese, a toast is shown and the task is removed.
        if (!isSimplifiedChinese()) {
            if (AppLogger.LogPrinter.shouldPrint(Log.WARN, "TeltaVelActivity", "")) {
                AppLogger.warn("TeltaVelActivity", "TeltaVelActivity lifecycle create return, only support simplified Chinese")
            }
            Toast.makeText(this, R.string.support_only_simple_chinese, Toast.LENGTH_SHORT).show()
            finishAndRemoveTask()
        }

        // Content is laid out behind the system bars, which is why a status-bar-high placeholder
        // and inset padding are added later.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        RemoveFeatureSettings.grantRemoveFeature(this)

        binding = ActivityAiFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.decorView.run {
            // Assigning replaces every earlier flag with LAYOUT_FULLSCREEN alone, so
            // originSystemUiFlags holds just that flag.
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT

            val originSystemUiFlags = systemUiVisibility

            val osLevel: Int = OsUtils.getOplusOsVersionCode()
            // For OS version codes of 6 and up, or a code of 0, night mode clears both light-bar
            // flags. Day mode adds only the light status bar flag and leaves the navigation bar
            // flag as it was.
            if (osLevel >= 6 || osLevel == 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                systemUiVisibility = if (isNightMode(this@TeltaVelActivity)) {
                    originSystemUiFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                } else {
                    originSystemUiFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val mAppBarLayout: ViewGroup = binding.appbarLayout
        // The title starts fully transparent; with force dark disabled, the system does not
        // recolor it.
        binding.toolbar.titleView.alpha = 0f
        binding.toolbar.titleView.isForceDarkAllowed = false

        binding.toolbar.setTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.toolbar_title_text_color,
            ),
        )

        // Status bar height
        val statusBarHeight: Int = DisplayHelper.getStatusBarHeight(baseContext)
        // Placeholder with the status bar height at the top of the app bar
        val divider = ImageView(baseContext)
        // The placeholder matches the status bar height and stretches to the full width, so
        // toolbar content starts below the status bar when drawing edge-to-edge.
        divider.run {
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight,
            )
        }
        // Index 0 puts the placeholder above the toolbar inside the app bar.
        mAppBarLayout.addView(divider, 0, divider.layoutParams)

        supportActionBar?.setTitle(resources.getString(R.string.ai_brief_title))

        // Status bar color
        systemBarController.setup(this, this)

        // On API 36 and up, the platform dispatcher is used and must be unregistered by hand in
        // onDestroy. Below that, the AndroidX dispatcher is tied to this lifecycle and drops the
        // callback itself.
        if (SDK_INT >= 36) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backInvokedCallback,
            )
        } else {
            onBackPressedDispatcher.addCallback(this@TeltaVelActivity, backPressedCallback)
        }

        // On restore, FragmentManager brings back the fragment itself, so only the snapshot and
        // the toolbar behavior need setting again. The scroll update is posted so it runs after
        // layout.
        if (savedInstanceState == null) {
            replaceFragment()
        } else {
            valteVexHelper.recordSwitchSnapshot()
            updateToolbarBehavior()
            binding.appbarLayout.post { toolbarBehavior.onListScroll() }
        }

        // Register uninstall receiver
        registerUninstallReceiver()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ai_flow_menu, menu)
        return true
    }

    /**
     * The settings item opens settings with the "teltavel_home" tag and consumes the event; other
     * items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.settings -> {
            SettingsNavigator.openSettings(this, "teltavel_home")
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Posts a page refresh to the main thread unless the activity is finishing or destroyed.
     */
    private fun refreshActivity(isBackgroundApp: Boolean) {
        // The state is checked when the refresh is posted, not when it runs. Posting to the main
        // handler makes recreate run on the main thread whichever thread delivered the change.
        if (!isFinishing && !isDestroyed) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
                AppLogger.info("TeltaVelActivity", "refreshActivity: isBackgroundApp=$isBackgroundApp")
            }
            ExecutorHolder.mainHandler.post { recreate() }
        } else {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
                AppLogger.info("TeltaVelActivity", "refreshActivity: skipped, isFinishing=$isFinishing, isDestroyed=$isDestroyed")
            }
        }
    }

    override fun onDestroy() {
        // The receiver exists only if onCreate reached registerUninstallReceiver; the field is not
        // cleared after unregistering.
        uninstallReceiver?.let {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "AppUninstallReceiver", "")) {
                AppLogger.info("AppUninstallReceiver", "unregisterUninstallReceiver")
            }
            unregisterReceiver(it)
        }
        DataChangeManager.getInstance().unRegisterListener(dataChangeListener)
        DataChangeManager.getInstance().onDestroy()
        // The version check matches the one in onCreate, so the callback is only unregistered
        // where it was registered.
        if (SDK_INT >= 36) {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback)
        }
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
            AppLogger.info("TeltaVelActivity", "TeltaVelActivity lifecycle destroy,code=${hashCode()}")
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The manager is notified before the restart check, so it sees every new intent even when
        // the method returns early.
        DataChangeManager.getInstance().onNewIntent(intent)
        val timingRefreshManager = TimingRefreshManager.companion.getInstance()
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TimingRefreshManager", "")) {
            AppLogger.info("TimingRefreshManager", "TeltaVelActivity lifecycle onNewIntent, code=${timingRefreshManager.hashCode()}, lastOnStopTime=${timingRefreshManager.delayMillis}")
        }
        // When a forced restart is due and a listener is set, the intent goes only to that
        // listener and the fragments are not flagged. With no listener, a warning is logged and
        // the code falls through to the normal path.
        if (timingRefreshManager.shouldForceRestart()) {
            val listener = timingRefreshManager.listener
            if (listener != null) {
                listener.onIntent(intent)
                return
            }
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TimingRefreshManager", "")) {
                AppLogger.info("TimingRefreshManager", "TeltaVelActivity onNewIntent force restart - WARNING: listener is null!")
            }
        }
        // Notify all TeltaVelFragment instances in the fragment manager
        supportFragmentManager.fragments.forEach { fragment ->
            (fragment as? TeltaVelFragment)?.let {
                if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, "TeltaVelFragment", "")) {
                    AppLogger.debug("TeltaVelFragment", "onNewIntent")
                }
                // Each TeltaVelFragment in the manager gets its view model's hasNewIntent flag
                // set; other fragment types are ignored.
                it.viewModel.hasNewIntent = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
            AppLogger.info("TeltaVelActivity", "TeltaVelActivity lifecycle onResume ,code=${hashCode()}- canceling background timer")
        }
        // Registers the listener again on every resume, and the manager's onResume runs after that
        // registration.
        DataChangeManager.getInstance().registerListener(dataChangeListener) // Start listening to data changes
        DataChangeManager.getInstance().onResume() // Cancel refresh logic set by onStop method
        synchronized(valteVexHelper) {
            val isSwitchChanged = valteVexHelper.isSwitchChanged()
            // A detected switch change is sent through DataChangeManager with a null type. That
            // reaches dataChangeListener and so can recreate this activity.
            if (isSwitchChanged) {
                DataChangeManager.getInstance().notifyDataChange(null, "notify switch data changed", false)
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "ValteVexHelper", "")) {
                    AppLogger.info("ValteVexHelper", "notifyTeltaVelRefresh")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Locks on the manager instance so the timestamp read and the isBackgroundApp write happen
        // as one step.
        synchronized(DataChangeManager.getInstance()) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "DataChangeManager", "")) {
                AppLogger.info("DataChangeManager", "onPause")
            }
            val currentTime = System.currentTimeMillis()
            // Counts as background when on the home screen or when a back-home happened within 500 ms
            val deltaTime = Math.abs(currentTime - DataChangeManager.getInstance().lastTime)
            if (isInHomeScreen(UmsEnv.applicationContext) || deltaTime < 500) {
                DataChangeManager.getInstance().isBackgroundApp = true
            }
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "DataChangeManager", "")) {
                AppLogger.info("DataChangeManager", "isBackgroundApp: ${DataChangeManager.getInstance().isBackgroundApp}")
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "TeltaVelActivity", "")) {
            AppLogger.info("TeltaVelActivity", "TeltaVelActivity lifecycle onStop ,${hashCode()} - starting background timer")
        }
        // The data manager is stopped before the timing manager, whose onStop starts the
        // background timer.
        DataChangeManager.getInstance().onStop()
        TimingRefreshManager.companion.getInstance().onStop()
    }

    /**
     * Register uninstall receiver
     */
    private fun registerUninstallReceiver() {
        uninstallReceiver = AppUninstallReceiver()
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "AppUninstallReceiver", "")) {
            AppLogger.info("AppUninstallReceiver", "registerUninstallReceiver")
        }
        val filter = IntentFilter().apply {
            // Matches both added and removed packages; the "package" scheme is needed because
            // these broadcasts carry a package URI as their data.
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        }
        registerReceiver(uninstallReceiver, filter)
    }

    internal fun replaceFragment() {
        // Committing after state is saved throws IllegalStateException, so the transaction is
        // skipped then, as it is while finishing or destroyed.
        if (supportFragmentManager.isStateSaved || isFinishing || isDestroyed) {
            if (AppLogger.LogPrinter.shouldPrint(Log.WARN, "TeltaVelActivity", "")) {
                AppLogger.warn("TeltaVelActivity", "replaceFragment: skipped, isStateSaved=${supportFragmentManager.isStateSaved}, isFinishing=$isFinishing, isDestroyed=$isDestroyed")
            }
            return
        }
        // Any failure while placing the fragment is logged and swallowed, leaving the current
        // content in place.
        try {
            val fragment = createFragmentFromIntent(intent)
            // commit() is asynchronous: the new fragment attaches later, after this method
            // returns.
            supportFragmentManager.beginTransaction().replace(R.id.ai_flow_container, fragment).commit()
            // Title starts hidden
            binding.toolbar.titleView.alpha = 0f
            valteVexHelper.recordSwitchSnapshot()
            updateToolbarBehavior()
            binding.appbarLayout.post { toolbarBehavior.onListScroll() }

            // Called last, after the fragment, toolbar and snapshot have all been set up.
            DataChangeManager.getInstance().onRefresh()
        } catch (e: Throwable) {
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, "TeltaVelActivity", "")) {
                AppLogger.error("TeltaVelActivity", "replaceFragment error: ${e.message}")
            }
        }
    }

    /**
     * The behavior is reset before it is attached, so state from an earlier fragment does not
     * carry over. Nothing is attached if the app bar's params are not CoordinatorLayout params.
     */
    private fun updateToolbarBehavior() {
        toolbarBehavior.reset()
        (binding.appbarLayout.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
            it.behavior = toolbarBehavior
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, "TeltaVelActivity", "")) {
            AppLogger.debug("TeltaVelActivity", "onConfigurationChanged newConfig=$newConfig")
        }
        toolbarBehavior.resources.getBoolean(R.bool.screen_small)
        // Recomputes the toolbar state for the new configuration using the current list scroll
        // position.
        toolbarBehavior.onListScroll()
    }

}
