/*
 * Defines integer codes for the host surfaces an entrance can appear in, plus a separate
 * importance scale from 1 to 5.
 */
package garsatia.annotaions

/**
 * The value -1 marks an unset host and lies below every real host code.
 */
const val ENTRANCE_HOST_ID_UNDEFINED: Int = -1
const val ENTRANCE_HOST_ID_ASSISTANT: Int = 0
const val ENTRANCE_HOST_ID_LAUNCHER: Int = 1
const val ENTRANCE_HOST_ID_ASSISTANT_SEEDLING_CONTAINER: Int = 2
const val ENTRANCE_HOST_ID_LAUNCHER_SEEDLING_CONTAINER: Int = 3
const val ENTRANCE_HOST_ID_PERSISTENT_CONTAINER: Int = 4
const val ENTRANCE_HOST_ID_LOCK_SCREEN: Int = 5
const val ENTRANCE_HOST_ID_CAPSULE: Int = 6
/**
 * From here the codes move in steps of ten and are not declared in numeric order, since the status
 * bar (20) comes after the notification (30). Don't assume that declaration order matches value
 * order.
 */
const val ENTRANCE_HOST_ID_NOTIFICATION: Int = 30
const val ENTRANCE_HOST_ID_STATUS_BAR: Int = 20
const val ENTRANCE_HOST_ID_AOD: Int = 40
const val ENTRANCE_HOST_ID_HEADSET: Int = 50
const val ENTRANCE_HOST_ID_SECONDARY_LOCKSCREEN: Int = 60
const val ENTRANCE_HOST_ID_SECONDARY_NOTIFICATION: Int = 70
const val ENTRANCE_HOST_ID_CAR_LAUNCHER: Int = 80
const val ENTRANCE_HOST_ID_WATCH: Int = 90
const val ENTRANCE_HOST_ID_SEEDLING_HOST_APP: Int = 100
const val ENTRANCE_HOST_ID_CALENDAR: Int = 110
const val ENTRANCE_HOST_ID_SPEECH_ASSISTANT: Int = 120
const val ENTRANCE_HOST_ID_FULL_SEARCH: Int = 130
const val ENTRANCE_HOST_ID_UMS_AI_FLOW: Int = 140
/**
 * By name, importance rises from normal at 3 to very important at 5, and 2 is held in reserve.
 */
const val IMPORTANCE_1_SHOW_IN_LAUNCHER_ASSISTANT: Int = 1
const val IMPORTANCE_2_RESERVED: Int = 2
const val IMPORTANCE_3_NORMAL: Int = 3
const val IMPORTANCE_4_IMPOTANT: Int = 4
const val IMPORTANCE_5_VERY_IMPORTTANT: Int = 5
