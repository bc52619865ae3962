/*
 * Finds the moment of a solar term by repeatedly correcting a day estimate against the Sun's
 * apparent longitude from apparentLongitude. It also turns a Julian day into a Gregorian date
 * string: adding the J2000 Julian day to the result of solarTermJulianDay gives the value
 * julianDayToDate expects.
 */
package calendar.holiday

import java.util.Locale
import kotlin.math.floor
import kotlin.math.sin

/**
 * 二十四节气的时刻：以太阳视黄经为准，第 0 个节气为小寒（黄经 285°），之后每 15° 一个。
 * 时间以距 J2000 的日数计（北京时间），加上 J2000 的儒略日即得儒略日。
 */
object SolarTermCalculator {

    /** 节气名称，下标与节气序号一致（从小寒开始） */
    @JvmField
    var solarTermNames: Array<String>? = null

    /**
     * 从估计值 initialDays 出发，求太阳视黄经到达 285° + angle 时距 J2000 的日数
     */
    @JvmStatic
    fun solarTermJulianDay(initialDays: Double, angle: Int): Double {
        // Example: angle 90 gives target 15°, which is 285° + 90° wrapped past 360°.
        val target = (285.0 + angle) % 360.0
        var days = initialDays
        // Each of the six steps turns the remaining longitude gap into days at the Sun's mean
        // motion of about 0.9856° per day.
        repeat(6) {
            var diff = (target - apparentLongitude(days)) % 360.0
            // The gap is wrapped into -180..180 so the step heads for the nearest crossing.
            // Example: target 15 and longitude 350 give -335 % 360 = -335, which becomes 25.
            if (diff > 180.0) diff -= 360.0
            if (diff < -180.0) diff += 360.0
            days += diff / 0.98564736
        }
        return days
    }

    /** 儒略日对应的公历日期，格式 yyyy-MM-dd */
    @JvmStatic
    fun julianDayToDate(julianDay: Double): String {
        // Adding 0.5 moves the count to civil midnight, because Julian days begin at noon.
        val z = floor(julianDay + 0.5)
        // From 2299161 on, the Gregorian correction alpha for skipped century leap days is added;
        // earlier days stay on the Julian calendar.
        val a = if (z < 2299161) z else {
            val alpha = floor((z - 1867216.25) / 36524.25)
            z + 1 + alpha - floor(alpha / 4)
        }
        val b = a + 1524
        val c = floor((b - 122.1) / 365.25)
        val d = floor(365.25 * c)
        val e = floor((b - d) / 30.6001)
        val day = (b - d - floor(30.6001 * e)).toInt()
        // e runs from 4 to 15 over a March-based year; 14 and 15 are January and February, which
        // belong to the following year, hence the year choice below.
        val month = (if (e < 14) e - 1 else e - 13).toInt()
        val year = (if (month > 2) c - 4716 else c - 4715).toInt()
        // Locale.ROOT keeps ASCII digits whatever the device locale.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)
    }

    /** 距 J2000 日数处太阳的视黄经（度） */
    private fun apparentLongitude(days: Double): Double {
        // t is Julian centuries since J2000.
        val t = days / 36525.0
        val meanLongitude = 280.46646 + 36000.76983 * t + 0.0003032 * t * t
        val meanAnomaly = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
        // Equation of center: the difference between the true and mean longitude caused by the
        // orbit's eccentricity.
        val center = (1.914602 - 0.004817 * t) * sin(meanAnomaly) +
            0.019993 * sin(2 * meanAnomaly) + 0.000289 * sin(3 * meanAnomaly)
        val omega = Math.toRadians(125.04 - 1934.136 * t)
        // The constant and the omega term turn the true longitude into the apparent one
        // (aberration and nutation).
        val longitude = meanLongitude + center - 0.00569 - 0.00478 * sin(omega)
        // Kotlin's % keeps a negative dividend's sign, so 360 is added before the second % to land
        // in 0 until 360.
        return ((longitude % 360.0) + 360.0) % 360.0
    }
}
