/*
 * Scans a view tree for views tagged as text, parses each one's JSON tag into a TruncationInfo,
 * and reports the truncated ones as one statistics event. trackTruncation drives the flow. It
 * calls parseTruncationInfo for each tagged view, then calls uploadTruncation only if at least one
 * entry survived. uploadTruncation Base64-encodes each text, serializes the list with the shared
 * Gson instance and passes it through normalizeSeparators before reporting. getInstance creates
 * the single instance lazily.
 */
package garsatia.appplugin.groupcard.utils

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.core.view.allViews
import com.oplus.groupcard.plugin.utils.GCPLog
import com.oplus.seedling.cardgroup.pluginapp.R
import com.google.gson.Gson
import logging.LogHelper
import statistics.StatisticsReporter
import java.nio.charset.StandardCharsets
import java.util.Base64

class TruncationUtils {
    companion object {
        @Volatile
        private var instance: TruncationUtils? = null

        /**
         * Double-checked locking: the first read of the volatile field skips the lock once an
         * instance exists, and the second read inside the lock stops two racing threads from each
         * creating one.
         */
        fun getInstance(): TruncationUtils {
            var result = instance
            if (result == null) {
                synchronized(this) {
                    result = instance
                    if (result == null) {
                        result = TruncationUtils()
                        instance = result
                    }
                }
            }
            return result!!
        }
    }

    private val gson: Gson = Gson()

    /**
     * Returns null for null or empty input, for any Throwable while parsing, and for records whose
     * isTruncated is false, so callers only ever receive truncated entries.
     */
    private fun parseTruncationInfo(jsonString: String?): TruncationInfo? {
        if (jsonString == null || jsonString.isEmpty()) {
            LogHelper.d(GCPLog, "TruncationUtils", "parseJsonToMap: input string is null or empty")
            return null
        }
        try {
            val info = gson.fromJson(jsonString, TruncationInfo::class.java)
            LogHelper.d(GCPLog, "TruncationUtils", "parseJson , isTruncated: ${info.isTruncated}")
            return if (info.isTruncated) info else null
        } catch (t: Throwable) {
            LogHelper.e(GCPLog, "TruncationUtils", "parseJsonToMap: unexpected error - $t")
            return null
        }
    }

    // Replaces commas and equals signs in the serialized list before it is tracked.
    private fun normalizeSeparators(jsonArrayStr: String): String {
        // Example: [{"text":"QQ==","isTruncated":true}] becomes [{"text":"QQ::"
        // "isTruncated":true}]; Base64 padding inside encoded texts is turned into colons as well.
        var s = jsonArrayStr.replace(",", " ")
        s = s.replace("=", ":")
        return s
    }

    private fun uploadTruncation(never: Context, serviceId: String, hostId: Int, infoList: List<TruncationInfo>) {
        // Entries are rebuilt rather than changed in place: only text differs, Base64 of its UTF-8
        // bytes, and the other three fields are copied.
        val encodedList: MutableList<TruncationInfo> = ArrayList(infoList.size)
        for (info in infoList) {
            val encodedText = Base64.getEncoder().encodeToString(info.text.toByteArray(StandardCharsets.UTF_8))
            val encodedInfo = TruncationInfo(encodedText, info.isTruncated, info.isMaxLinesSet,
                info.cardType)
            encodedList.add(encodedInfo)
        }
        val jsonArrayStr = normalizeSeparators(gson.toJson(encodedList))
        // LinkedHashMap keeps the three keys in insertion order for the reporter and the log line.
        val resultMap = LinkedHashMap<String, String>()
        resultMap["service_id"] = serviceId
        resultMap["host_id"] = hostId.toString()
        resultMap["text_info_list"] = jsonArrayStr
        StatisticsReporter.report(never, "group_card_instant_truncation", resultMap)
        LogHelper.d(GCPLog, "TruncationUtils", "uploadTruncationTrack: resultMap: $resultMap")
    }

    /**
     * allViews yields rootView itself and every descendant. A view is parsed only if its first tag
     * equals "Text" and it carries a non-null second tag, whose toString is treated as JSON.
     * Nothing is reported when no truncated entry is found.
     */
    fun trackTruncation(rootView: View, hostId: Int, serviceId: String) {
        val infoList = ArrayList<TruncationInfo>()
        for (view in rootView.allViews) {
            if (view.getTag(R.animator.design_fab_hide_motion_spec) == "Text") {
                val instantHiltag = view.getTag(R.animator.design_fab_show_motion_spec)
                if (instantHiltag != null) {
                    val info = parseTruncationInfo(instantHiltag.toString())
                    if (info != null) {
                        infoList.add(info)
                    }
                }
            }
        }
        if (infoList.isNotEmpty()) {
            uploadTruncation(rootView.context, serviceId, hostId, infoList)
        } else {
            LogHelper.d(GCPLog, "TruncationUtils", "uploadTruncationTrack , no truncation")
        }
    }

    @Keep
    data class TruncationInfo(
        var text: String,
        val isTruncated: Boolean,
        val isMaxLinesSet: Boolean,
        val cardType: Int,
    )
}
