/*
 * Card render data protocols as IntDef ints. NONE is -1, so 0 is not valid where the annotation
 * applies.
 */
package garsatia.app.bean

import androidx.annotation.IntDef

/**
 * 卡片渲染数据协议
 *
 */
@IntDef(PROTOCOL.NONE, PROTOCOL.PROTOBUF, PROTOCOL.JSON)
@Retention(AnnotationRetention.SOURCE)
annotation class PROTOCOL {
    companion object {
        /*无开关 */
        const val NONE = -1
        /* pb协议 */
        const val PROTOBUF = 1
        /* json协议 */
        const val JSON = 2
    }
}
