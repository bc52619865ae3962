/*
 * Dragonfly shell types as IntDef ints 0 to 3. Retention is SOURCE, so the allowed values are
 * checked by lint alone.
 */
package garsatia.app.bean

import androidx.annotation.IntDef

/**
 * 蜻蜓壳类型
 *
 */
@IntDef(DRAGONFLYTYPE.NORMAL, DRAGONFLYTYPE.DYNAMIC, DRAGONFLYTYPE.HOME, DRAGONFLYTYPE.LAB)
@Retention(AnnotationRetention.SOURCE)
annotation class DRAGONFLYTYPE {
    companion object {
        /* 普通蜻蜓壳 */
        const val NORMAL = 0
        /* 动态卡壳 */
        const val DYNAMIC = 1
        const val HOME = 2
        /* 实验室探针卡壳 */
        const val LAB = 3
    }
}
