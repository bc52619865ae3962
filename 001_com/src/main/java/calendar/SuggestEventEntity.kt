package calendar

data class SuggestEventEntity(
    // 日程标题
    val resource: String?,
    // 日程Id
    val recomId: String?,
    // 任务description（任务是加url的）
    val category: String?,
    // 任务-source-type
    val sourceType: String?,
    // 日程位置
    val location: String? = null,
    // 是否全天
    val allDay: Int,
    // 时长
    val duration: String?,
    // 开始时间时区
    val timeZone: String? = null,
    // 结束时间时区
    val endTimeZone: String? = null,
    // 忙碌状态
    val availability: Int?,
    // 卡片出现时间
    val createTime: Long?,
    // 重复事件
    val rRule: String?,
    // 重复事件
    val rDate: String?,
    // 创建的日历id
    val eventId: Long = -1L,
    // 原始数据id
    val originRecomId: String? = "",
    val dtStart: Long? = null,
    val dtEnd: Long? = null,
    // 创建的包名
    val createPkg: String? = "",
    // 拓展字段1
    val reserved1: String? = "",
    // 拓展字段2
    val reserved2: String? = "",
    // 拓展字段3
    val reserved3: String? = "",
    // 任务-task-location
    val taskLocation: String? = "",
    // 任务-task-timeZone
    val taskTimeZone: String? = "",
    // 任务-source-time
    val sourceTime: Long? = null,
    // 事件id
    val launchId: String? = "",
    // 卡片备注
    val remark: String? = "",
    // 是否是orca动作建议任务
    val isSuggestTask: Boolean = false
) {
    // category, sourceType, reserved3 and remark are left out of the string form
    override fun toString(): String =
        "SuggestEventEntity(resource=$resource, recomId=$recomId, location=$location, allDay=$allDay, " +
            "duration=$duration,timeZone=$timeZone, endTimeZone=$endTimeZone, availability=$availability, " +
            "createTime=$createTime, rRule=$rRule, rDate=$rDate, eventId=$eventId, originRecomId=$originRecomId, " +
            "dtStart=$dtStart, dtEnd=$dtEnd, createPkg=$createPkg, reserved1=$reserved1, reserved2=$reserved2, " +
            "taskLocation=$taskLocation, taskTimeZone=$taskTimeZone, sourceTime=$sourceTime," +
            "launchId=$launchId,  isSuggestTask=$isSuggestTask)"
}
