package garsatia.app.bean

enum class Mode {
    /* 标准模式：常规 */
    STANDARD,

    /* 生命周期模式：只创建一次 */
    LIFECYCLE,

    /* 渲染模式：任意刷新重创建 */
    RENDER
}
