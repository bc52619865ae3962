/*
 * One titled group of switch rows, keyed category_ plus the lowercased category name.
 */
package com.garsatia.teltavel.main.briefsetting

data class ContentCategory(
    val categoryKey: String,
    val categoryName: String,
    val items: List<ContentSettingItem>,
)
