/*
 * Hosts BriefSettingFragment in a single container and passes the "extra_entry_source" intent
 * extra to it as the "arg_entry_source" argument. onCreate paints both system bars with the theme
 * background and picks light or dark bar icons from the night-mode flag. The fragment reference is
 * created on a fresh start, looked up from the FragmentManager after recreation, and reused by
 * onNewIntent to swap in new arguments.
 */
package com.garsatia.teltavel.main

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.base.BaseActivity
import com.garsatia.teltavel.main.briefsetting.BriefSettingFragment
import app.log.AppLogger

/**
 * 速递设置页 Activity。
 */
class AIBriefSettingActivity : BaseActivity() {

    private var briefSettingFragment: BriefSettingFragment? = null

    private val entrySource: String?
        get() = intent?.getStringExtra("extra_entry_source")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.d(TAG, "onCreate entrySource=$entrySource")
        setContentView(R.layout.activity_ai_brief_setting)

        // 设置状态栏与导航栏颜色，并根据深色模式调整浅色图标
        val navColor = TypedValue().also { theme.resolveAttribute(R.attr.couiColorBackground, it, true) }.data
        val window = this.window
        val decorView = window.decorView
        // Assigning this flag clears any earlier visibility bits, so the value read back below
        // starts from just this one flag.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = navColor
        window.navigationBarColor = navColor
        var systemUiVisibility = decorView.systemUiVisibility
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            // In night mode both light-icon flags are cleared so icons draw light on the dark
            // bars; in day mode only the status-bar flag is set, leaving the navigation-bar icons
            // as they were.
            systemUiVisibility = systemUiVisibility and
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
        } else {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        decorView.systemUiVisibility = systemUiVisibility

        // A null state means a fresh start; after recreation the FragmentManager has already
        // restored the fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // 创建 Fragment 并传入入口来源参数
            val fragment = BriefSettingFragment().apply {
                // With no extra, arguments becomes null rather than an empty Bundle.
                arguments = entrySource?.let { source -> bundleOf("arg_entry_source" to source) }
            }.also {
                // 保存引用，后续 onNewIntent 时复用
                this.briefSettingFragment = it
            }

            // 使用 Fragment API 执行事务
            supportFragmentManager.commit {
                replace(R.id.fragment_container, fragment)
            }
        } else {
            // 恢复保存的 Fragment 引用
            briefSettingFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_container) as? BriefSettingFragment
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must run first because entrySource reads the activity's current intent.
        setIntent(intent)
        AppLogger.d(TAG, "onNewIntent entrySource=$entrySource")
        // 更新 Fragment 的入口来源参数
        briefSettingFragment?.apply {
            // If no fragment was found after recreation, the reference is null and the new source
            // is dropped.
            this.arguments = entrySource?.let { source -> bundleOf("arg_entry_source" to source) }
        }
    }

    companion object {
        private const val TAG = "AIBriefSetting"
    }
}
