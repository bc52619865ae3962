package garsatia.app

/**
 * Service 生命周期接口
 */
interface ILifecycle {

    /**
     * 初始化
     */
    fun onCreate()

    /**
     * 展示
     */
    fun onShow()

    /**
     * 隐藏
     */
    fun onHide()

    /**
     * 销毁
     */
    fun onDestroy()

}
