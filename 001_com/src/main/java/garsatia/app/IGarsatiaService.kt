package garsatia.app

import android.os.Bundle
import android.view.View
import garsatia.app.bean.GarsatiaUIData

/**
 * 卡片提供的主要能力
 */
interface IGarsatiaService : ILifecycle {

    /**
     * 加载入口
     */
    fun load(bundle: Bundle, callback: OnLoadCallback)

    /**
     * 加载入口
     */
    fun load(callback: OnLoadCallback)

    /**
     * 获取控件对象
     */
    fun getView(): View? = null

    /**
     * 获取UI数据
     */
    fun getUIData(): GarsatiaUIData?

    /**
     * 释放控件对象资源
     */
    fun release()

    /**
     * 设置UI数据拦截器
     */
    fun setUIDataInterceptor(cb: UIDataInterceptor) {}
}
