/*
 * Maps each front-end CardCategory to the launcher's integer category, mostly through CardCatetory
 * constants, so several categories can share one int.
 */
@file:JvmName("CardCategoryKt")

package garsatia.app.bean

/**
 * 把CardCategory转成和桌面一致的int
 */
fun CardCategory.toCategoryInt(): Int {
    return when (this) {
        CardCategory.SEEDLING -> CardCatetory.SEEDING
        CardCategory.APP -> CardCatetory.APP
        CardCategory.INSTANT -> CardCatetory.INSTANT
        // Dragonfly cards report the same code as plain apps (2).
        CardCategory.APP_DRAGONFLY -> CardCatetory.APP
        CardCategory.WIDGET -> 5
        else -> CardCatetory.SERVICE
    }
}
