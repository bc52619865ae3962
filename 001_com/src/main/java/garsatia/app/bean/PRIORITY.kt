/*
 * Resource distribution priorities as IntDef ints 1 to 3, with higher numbers meaning higher
 * priority. Only lint checks annotated values.
 */
package garsatia.app.bean

import androidx.annotation.IntDef

/**
 * 资源分发策略-优先级
 */
@IntDef(PRIORITY.LOW, PRIORITY.NORMAL, PRIORITY.HIGH)
@Retention(AnnotationRetention.SOURCE)
annotation class PRIORITY {
    companion object {
        /* 低优先级（优先分发） */
        const val LOW = 1
        /* 正常 */
        const val NORMAL = 2
        /* 高优先级（点亮更新） */
        const val HIGH = 3
    }
}
