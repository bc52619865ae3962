/*
 * Module operation codes as IntDef ints 1 to 4, so 0 is not valid. Retention is SOURCE, so the
 * check happens at compile time only.
 */
package garsatia.app.bean

import androidx.annotation.IntDef

/**
 * 模块操作（基于现状）
 */
@IntDef(OPERATION.NONE, OPERATION.NEW, OPERATION.HOT, OPERATION.UNAVAILABLE)
@Retention(AnnotationRetention.SOURCE)
annotation class OPERATION {
    companion object {
        /* 无操作 */
        const val NONE = 1
        /* 新增 */
        const val NEW = 2
        /* 已存在（更新或只读） */
        const val HOT = 3
        /* 不可用（删除或非法） */
        const val UNAVAILABLE = 4
    }
}
