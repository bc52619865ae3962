/*
 * Category codes that match the launcher. SOURCE retention drops the annotation when compiling,
 * leaving only these constants.
 */
package garsatia.app.bean

/**
 * @Description 与桌面一致的前端分类
 **/
@Retention(AnnotationRetention.SOURCE)
annotation class CardCatetory {
    companion object {
        const val INSTANT = 1
        const val APP = 2
        const val CONTENT_OPERATION = 3
        const val SERVICE = 4
        const val SEEDING = 100
    }
}
