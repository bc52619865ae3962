/*
 * Mutable holder pairing start and maximum angles with a direction string.
 */
package com.oplus.ule.lite.components

data class DisplayAnimation(var startAngle: Int, var maxAngle: Int, var direction: String)
