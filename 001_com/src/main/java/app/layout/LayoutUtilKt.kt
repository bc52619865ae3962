package app.layout

import kotlin.math.abs
import kotlin.math.sqrt

fun childNode(name: String, parent: rj.c_2): rj.c_2 =
    parent.c(rj.e_2.e(name))

/** 按 radius 缩放后的位移量，叠加到 base 上 */
fun projectOffset(base: Int, offset: Int, radius: Int): Int {
    // The added offset always has a magnitude below pow and keeps the sign of offset. With radius
    // 100, pow is 37.31, and an offset of 37.31 adds about 26.
    val pow = 0.3731f * radius

    return (base + (offset * pow / sqrt((pow * pow + offset * offset).toDouble())).toInt())
}

/**
 * 按 |offset| / radius 的比例（最多为 1）衰减 base，结果再乘以 2/5。
 */
fun attenuate(base: Int, offset: Int, radius: Int): Int {
    // A radius of 0 makes this a division by zero. Example: offset 50 and radius 100 give k = 0.5,
    // so a base of 100 becomes 20.
    val k = minOf(abs(offset) * 1.0f / radius, 1f)

    return ((1 - k) * base / 5.0f * 2.0f).toInt()
}
