package garsatia.app.bean

/**
 * 生态场景，当前桌面处理卡片配置文件的状态
 */
object CardConfigStatus {
    const val STATUS_UNKNOWN = 0 // 默认状态

    /**
     * Plain ints, so callers compare against these exact values.
     */
    const val STATUS_FULL = 1 //全量数据

    const val STATUS_PART_SUCCESS = 2 //部分成功
}
