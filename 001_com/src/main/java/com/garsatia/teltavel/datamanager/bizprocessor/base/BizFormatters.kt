package com.garsatia.teltavel.datamanager.bizprocessor.base

import java.text.DecimalFormat

/**
 * 简报业务共用的数值格式（至多两位小数，如 3.5 公里）
 */
object BizFormatters {
    val decimalFormat: Lazy<DecimalFormat> = lazy { DecimalFormat("#.##") }
}
