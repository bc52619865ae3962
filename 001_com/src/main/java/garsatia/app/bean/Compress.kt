/*
 * Image compression types as IntDef ints 0 to 2. Because retention is SOURCE, only lint checks
 * annotated values.
 */
package garsatia.app.bean

import androidx.annotation.IntDef

/**
 * 图片压缩类型
 */
@IntDef(Compress.NONE, Compress.FLATER, Compress.SIMPLIFY)
@Retention(AnnotationRetention.SOURCE)
annotation class Compress {
    companion object {
        /* 资源池无此类资源 */
        const val NONE = 0
        /* 扁平化处理 */
        const val FLATER = 1
        /* 精简高频资源 */
        const val SIMPLIFY = 2
    }
}
