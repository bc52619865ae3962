/*
 * Reads special-holiday data from an XML wrapper whose `string` element named `json_field` carries
 * a JSON payload. `parsePresetXml` pulls version, filter-name, isOpen and that JSON text into a
 * `FilterConfig`. The JSON is then mapped to `SpecialHolidayData` with `GsonUtil2`.
 * `loadBundledHolidays` does this for the bundled asset, stamps the data version onto each entry,
 * and returns the (version, entries) pair that `ReplaceHolidaysTask` consumes. `parseCloudFile`
 * applies the same parsing to a file on disk but returns the unstamped `SpecialHolidayData`, or
 * null on any failure.
 */
package calendar.holiday

import android.util.Log
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.FilterConfig
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayData
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayEntry
import java.io.File
import java.io.IOException
import java.io.InputStream
import app.timeslice.GsonUtil2
import app.log.AppLogger
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object SpecialHolidayParser {
    /**
     * An IOException from opening the asset propagates to the caller. A null result means only
     * that XML parsing failed.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun loadBundledHolidays(): Pair<Int, List<SpecialHolidayEntry>>? {
        val context = UmsEnv.applicationContext
        val inputStream = context.assets.open("calendar_special_holiday.xml")
        // `use` closes the asset stream once parsing finishes, even if parsing throws.
        val filterConfig = inputStream.use { parsePresetXml(it) }
        if (filterConfig != null) {
            val specialHolidayData = GsonUtil2.fromJson3(
                SpecialHolidayData::class.java,
                filterConfig.jsonField,
            )
            val entries = assignVersionToEntries(specialHolidayData)
            // The Int in the pair is the same version value just written onto every entry.
            return Pair(specialHolidayData.version, entries)
        }
        return null
    }

    @JvmStatic
    fun parsePresetXml(inputStream: InputStream): FilterConfig? {
        return try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(inputStream, null)

            var eventType = parser.eventType
            var version = ""
            var filterName = ""
            var isOpen = false
            var jsonField = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when {
                            tagName == "version" -> {
                                // `nextText` consumes through this element's END_TAG, so the
                                // `next()` below moves past it. The END_TAG log therefore fires
                                // only for elements not read here.
                                version = parser.nextText()
                            }
                            tagName == "filter-name" -> {
                                filterName = parser.nextText()
                            }
                            tagName == "isOpen" -> {
                                isOpen = parser.nextText() == "1"
                            }
                            // Only the `string` element whose name attribute is `json_field` is
                            // read. `trim` drops the whitespace and line breaks surrounding the
                            // JSON.
                            tagName == "string" &&
                                parser.getAttributeValue(null, "name") == "json_field" -> {
                                jsonField = parser.nextText().trim()
                            }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        if (AppLogger.logFilter.shouldPrint(Log.INFO, "DateParser", "")) {
                            AppLogger.info(
                                "DateParser",
                                "parse end: $tagName",
                                false, "", false, 1, false, null,
                            )
                        }
                    }
                }
                eventType = parser.next()
            }

            FilterConfig(version, isOpen, filterName, jsonField)
        } catch (throwable: Throwable) {
            if (AppLogger.logFilter.shouldPrint(Log.ERROR, "DateParser", "")) {
                AppLogger.error(
                    "DateParser",
                    "parsePresetXml error:${throwable.message}",
                    false, "", false, 1, false, null,
                )
            }
            null
        }
    }

    @JvmStatic
    fun assignVersionToEntries(specialHolidayData: SpecialHolidayData): List<SpecialHolidayEntry> {
        // Mutates the entries in place and returns the same list. For example, version 5 with
        // three entries leaves all three holding version 5.
        val dataCn = specialHolidayData.data_cn
        if (AppLogger.logFilter.shouldPrint(Log.DEBUG, "DateParser", "")) {
            AppLogger.debug(
                "DateParser",
                "parsePresetSpecialHoliday specialHolidayList:${dataCn.size}",
                false, "", false, 1, false, null,
            )
        }
        dataCn.forEach { it.version = specialHolidayData.version }
        return dataCn
    }

    @JvmStatic
    fun parseCloudFile(file: File): SpecialHolidayData? {
        if (AppLogger.logFilter.shouldPrint(Log.INFO, "DateParser", "")) {
            AppLogger.info(
                "DateParser",
                "parseCloudFile, file=${file.length()}",
                false, "", false, 1, false, null,
            )
        }
        return runCatching {
            file.inputStream().use { stream ->
                val filterConfig = parsePresetXml(stream)
                if (filterConfig != null) {
                    GsonUtil2.fromJson3(
                        SpecialHolidayData::class.java,
                        filterConfig.jsonField,
                    )
                } else {
                    null
                }
            }
        }.onFailure {
            if (AppLogger.logFilter.shouldPrint(Log.ERROR, "DateParser", "")) {
                AppLogger.error(
                    "DateParser",
                    "parseCloudFile catch Exception: ${it.message}",
                    false, "", false, 1, false, null,
                )
            }
        }.getOrNull()
    }
}
