/*
 * Reads step and activity records from the device's health service in two ways: content-provider
 * queries on SportHealthUris.sportData, and a call on an unstable ContentProviderClient for one
 * day's steps. A query's status pair travels in the cursor's extras; readStatusCodes extracts it
 * and readSportData maps the current row into SportData. readSteps and readStepsInRange wrap every
 * outcome in HealthResult, turning null cursors, empty cursors and thrown errors into fixed
 * failure codes instead of propagating them. Cursors are closed by use blocks, and the per-day
 * read closes its client in finally.
 */
package app.health.manager

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.google.gson.Gson
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.DayStepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.HealthResult
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.StepDataHelperReadStepsFromHealthServiceByDateTypeClosure1x2x1
import app.log.AppLogger

object StepDataHelper {
  private const val TAG = "Health.StepDataHelper"

  /**
   * One shared instance serializes the range parameters and parses the per-day service reply.
   */
  val gson = Gson()

  /**
   * Returns null instead of throwing when access is denied or acquisition fails; a non-null client
   * must be closed by the caller.
   */
  fun acquireClient(context: Context): ContentProviderClient? {
    return try {
      val uri = Uri.parse("content://com.oplus.healthservice.stepprovider")
      if (AppLogger.printer.shouldPrint(4, TAG, "")) {
        AppLogger.info(TAG, "获取ContentProviderClient，URI: $uri", false, "", false, 1, false, null)
      }
      context.applicationContext.contentResolver.acquireUnstableContentProviderClient(uri)
    } catch (e: SecurityException) {
      if (AppLogger.printer.shouldPrint(6, TAG, "")) {
        AppLogger.error(TAG, "获取ContentProviderClient安全异常: ${e.message}", false, "", false, 1, false, e)
      }
      null
    } catch (e: Exception) {
      if (AppLogger.printer.shouldPrint(6, TAG, "")) {
        AppLogger.error(TAG, "获取ContentProviderClient异常: ${e.message}", false, "", false, 1, false, e)
      }
      null
    }
  }

  /**
   * Status comes from the extras Bundle, not from the rows; missing extras or keys give 0, so a
   * provider that sends no extras yields (0, 0), which the callers treat as failure.
   */
  fun readStatusCodes(cursor: Cursor): Pair<Int, Int> {
    val code = cursor.extras?.getInt("code", 0) ?: 0
    val subCode = cursor.extras?.getInt("subCode", 0) ?: 0
    return code to subCode
  }

  /**
   * Maps only the row the cursor points at and never moves it, so callers must position it first.
   */
  fun readSportData(cursor: Cursor): SportData? {
    if (cursor.isBeforeFirst || cursor.isAfterLast) {
      if (AppLogger.printer.shouldPrint(6, TAG, "")) {
        AppLogger.error(TAG, "Cursor不在有效位置，isBeforeFirst: ${cursor.isBeforeFirst}, isAfterLast: ${cursor.isAfterLast}", false, "", false, 1, false, null)
      }
      return null
    }
    // An absent column gives index -1, and its field falls back to zero instead of throwing.
    val indexStep = cursor.getColumnIndex("step")
    val indexDistance = cursor.getColumnIndex("distance")
    val indexCalorie = cursor.getColumnIndex("calorie")
    val indexDuration = cursor.getColumnIndex("duration")
    val indexTimeStamp = cursor.getColumnIndex("timeStamp")
    val indexStepGoal = cursor.getColumnIndex("stepGoal")
    val indexCalGoal = cursor.getColumnIndex("calGoal")
    val step = if (indexStep >= 0) cursor.getInt(indexStep) else 0
    val distance = if (indexDistance >= 0) cursor.getDouble(indexDistance) else 0.0
    val calorie = if (indexCalorie >= 0) cursor.getDouble(indexCalorie) else 0.0
    val duration = if (indexDuration >= 0) cursor.getLong(indexDuration) else 0L
    val timeStamp = if (indexTimeStamp >= 0) cursor.getLong(indexTimeStamp) else 0L
    val stepGoal = if (indexStepGoal >= 0) cursor.getInt(indexStepGoal) else 0
    val calGoal = if (indexCalGoal >= 0) cursor.getLong(indexCalGoal) else 0L
    // Day key in the form yyyyMMdd, derived from the record's timestamp
    val time = if (timeStamp <= 0L) 0L else {
      val calendar = java.util.Calendar.getInstance().apply { this.timeInMillis = timeStamp }
      // Calendar.MONTH is zero-based, hence the +1: a March timestamp yields 2, which prints as
      // 03.
      String.format(
        java.util.Locale.getDefault(),
        "%04d%02d%02d",
        calendar.get(java.util.Calendar.YEAR),
        calendar.get(java.util.Calendar.MONTH) + 1,
        calendar.get(java.util.Calendar.DAY_OF_MONTH)
      ).toLong()
    }
    return SportData(
      date = time,
      step = step,
      distance = distance,
      calorie = calorie,
      duration = duration,
      timeStamp = timeStamp,
      stepGoal = stepGoal,
      calGoal = calGoal
    )
  }

  /**
   * Only the first row is mapped. A null or empty cursor, or an unreadable first row, gives
   * HealthResult(0, 1002, null); any Throwable gives (0, 1106, null); on success the provider's
   * codes are returned with the data.
   */
  fun readSteps(context: Context): HealthResult<SportData> {
    return try {
      val cursor = context.contentResolver.query(
        SportHealthUris.sportData,
        null,
        null,
        null,
        null
      )

      if (cursor == null) {
        if (AppLogger.printer.shouldPrint(6, TAG, "")) {
          AppLogger.error(TAG, "查询返回的Cursor为null", false, "", false, 1, false, null)
        }
        return HealthResult(0, 1002, null)
      }

      // use closes the cursor on every path, including when code inside the block throws.
      cursor.use { cursorResult ->
        val (code, subCode) = readStatusCodes(cursorResult)
        // A zero code marks a failed query; its sub code is passed on as is
        if (code != 0) {
          if (cursorResult.moveToFirst()) {
            val sportData = readSportData(cursorResult)
            if (AppLogger.printer.shouldPrint(4, TAG, "")) {
              AppLogger.info(TAG, "readSteps result: $sportData", false, "", false, 1, false, null)
            }
            if (sportData != null) {
              HealthResult(code, subCode, sportData)
            } else {
              if (AppLogger.printer.shouldPrint(6, TAG, "")) {
                AppLogger.error(TAG, "Cursor为空，无数据返回", false, "", false, 1, false, null)
              }
              HealthResult(0, 1002, null)
            }
          } else {
            if (AppLogger.printer.shouldPrint(6, TAG, "")) {
              AppLogger.error(TAG, "Cursor为空，无数据返回", false, "", false, 1, false, null)
            }
            HealthResult(0, 1002, null)
          }
        } else {
          HealthResult(code, subCode, null)
        }
      }
    } catch (e: Throwable) {
      if (AppLogger.printer.shouldPrint(6, TAG, "")) {
        AppLogger.error(TAG, "查询步数数据异常: ${e.message}", false, "", false, 1, false, e)
      }
      HealthResult(0, 1106, null)
    }
  }

  /**
   * Same query as readSteps, but the selection string carries a JSON object of startDate and
   * endDate, each narrowed to Int, and every row is collected; a success code with an empty cursor
   * still succeeds with an empty list, and failures return an empty list rather than null.
   */
  fun readStepsInRange(context: Context, startDate: Long, endDate: Long): HealthResult<List<SportData>> {
    return try {
      // For example, startDate 1 and endDate 7 give the selection {"startDate":1,"endDate":7}.
      val params = gson.toJson(mapOf(
        "startDate" to startDate.toInt(),
        "endDate" to endDate.toInt()
      ))
      val cursor = context.contentResolver.query(
        SportHealthUris.sportData,
        null,
        params,
        null,
        null
      )

      if (cursor == null) {
        if (AppLogger.printer.shouldPrint(6, TAG, "")) {
          AppLogger.error(TAG, "查询返回的Cursor为null", false, "", false, 1, false, null)
        }
        return HealthResult(0, 1002, emptyList())
      }

      cursor.use { cursorResult ->
        val (code, subCode) = readStatusCodes(cursorResult)
        if (code != 0) {
          val sportDataList = mutableListOf<SportData>()
          if (cursorResult.moveToFirst()) {
            // do/while after moveToFirst visits each row once, including the first, which a bare
            // while (moveToNext()) loop would skip.
            do {
              readSportData(cursorResult)?.let { sportDataList.add(it) }
            } while (cursorResult.moveToNext())
          } else {
            if (AppLogger.printer.shouldPrint(6, TAG, "")) {
              AppLogger.error(TAG, "Cursor为空，无数据返回", false, "", false, 1, false, null)
            }
          }
          if (AppLogger.printer.shouldPrint(4, TAG, "")) {
            AppLogger.info(TAG, "getSleepDataByTimeRange result: $sportDataList", false, "", false, 1, false, null)
          }
          HealthResult(code, subCode, sportDataList)
        } else {
          if (AppLogger.printer.shouldPrint(6, TAG, "")) {
            AppLogger.error(TAG, "查询多天步数数据失败，code: $code, subCode: $subCode", false, "", false, 1, false, null)
          }
          HealthResult(code, subCode, emptyList())
        }
      }
    } catch (e: Throwable) {
      if (AppLogger.printer.shouldPrint(6, TAG, "")) {
        AppLogger.error(TAG, "查询多天步数数据异常: ${e.message}", false, "", false, 1, false, e)
      }
      HealthResult(0, 1106, emptyList())
    }
  }

  /**
   * Reads one day's steps (date as yyyyMMdd) from the step service, which answers a JSON list of
   * [DayStepData]; null when the service is missing, fails or has no entry for that day.
   */
  fun readStepsFromHealthServiceByDate(context: Context, date: String): DayStepData? {
    val client = acquireClient(context) ?: return null
    return try {
      // A null Bundle or missing "result" key leaves json null, so the method returns null.
      val json = client.call("queryStepsByDate", date, null)?.getString("result")
      if (json.isNullOrEmpty()) {
        null
      } else {
        // The object from StepDataHelperReadStepsFromHealthServiceByDateTypeClosure1x2x1 gives
        // Gson the list type; the first entry whose date string equals the argument exactly is
        // returned.
        gson.fromJson<List<DayStepData>>(json, StepDataHelperReadStepsFromHealthServiceByDateTypeClosure1x2x1().type)
          ?.firstOrNull { it.date == date }
      }
    } catch (e: Exception) {
      // Only Exception is caught here, unlike the Throwable handlers above, so an Error still
      // propagates after the client is closed.
      if (AppLogger.printer.shouldPrint(6, TAG, "")) {
        AppLogger.error(TAG, "查询计步服务步数异常: ${e.message}", false, "", false, 1, false, e)
      }
      null
    } finally {
      client.close()
    }
  }

}
