/*
 * Mutable holder for a step count, goal, distance and health-source flag.
 */
package app.health.manager

import java.text.DecimalFormat
import java.text.NumberFormat

class StepRecord {

  var step: Int = 0
  var stepGoal: Int = 0
  var isFromHealth = false
  var stepDistance: Double = 0.0

  /**
   * Divides stepDistance by 1000 and keeps two decimals; below 0.01, e.g. from 5.0, it returns an
   * empty string, while 1234.0 gives 1.23.
   */
  fun formatDistanceKm(): String {
    val format: NumberFormat = DecimalFormat("#.##")
    val value = (stepDistance / 1000)
    return if (value < 0.01) "" else format.format(value)
  }

  override fun toString(): String {
    return "StepRecord{mIsFromHealth=" + this.isFromHealth + ",step=" + this.step + ",mStepDistance=" + this.stepDistance + '}'
  }
}
