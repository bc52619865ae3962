/*
 * Turns a card's click configuration, a JSON array of objects, into a list of Intents.
 * parseClickJson parses the array and hands each object to buildIntent, which appends at most one
 * Intent. "activity" entries set action, package, category and string extras; "uri" entries become
 * a mini-program intent from ClickHelper or an ACTION_VIEW intent. Unparseable JSON yields an
 * empty list, and a bad element is logged and skipped without affecting the rest.
 */
package app.intent

import android.content.Intent
import android.net.Uri
import app.click.ClickHelper
import com.oplus.seedling.common.log.SDPLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import elveto.ElveToEventData as SeedlingInfo2

object ParseUtil {

    private const val logTag = "ParseUtil"

    @JvmStatic
    fun parseClickJson(clickContent: String?, elveToEventData: SeedlingInfo2, cardUniqueKey: String): List<Intent> {

        SDPLog.i(
            logTag, "$cardUniqueKey,parseClickJson enter,clickContent:${clickContent}"
        )
        val result = ArrayList<Intent>()
        // Null content is not an error; the caller gets an empty list.
        if (clickContent == null) {
            return result
        }
        val jsonArray: JSONArray
        jsonArray = try {
            JSONArray(clickContent)
        } catch (e: JSONException) {
            SDPLog.e(logTag, e.toString())
            return result
        }
        for (i in 0 until jsonArray.length()) {
            try {
                // Throws for a non-object element such as a number; the catch skips just that
                // element.
                val jsonObj = jsonArray.getJSONObject(i)
                buildIntent(jsonObj, result, elveToEventData, cardUniqueKey)
            } catch (e: JSONException) {
                SDPLog.e(logTag, e.toString())
            }
        }
        return result
    }

    @JvmStatic
    private fun buildIntent(
        json: JSONObject, intents: MutableList<Intent>, elveToEventData: SeedlingInfo2, cardUniqueKey: String
    ) {
        var intent: Intent
        val jsonType = json.optString("type")
        if ("activity" == jsonType) {
            intent = Intent()
            // optString gives "" for a missing key, so absent or blank fields leave the intent
            // unchanged; a non-blank value is stored untrimmed.
            with(json.optString("action")) {
                if (this.trim().length > 0) intent.action = this
            }
            with(json.optString("packageName")) {
                if (this.trim().length > 0) intent.setPackage(this)
            }
            with(json.optString("category")) {
                if (this.trim().length > 0) intent.addCategory(this)
            }

            SDPLog.i(
                logTag,
                "$cardUniqueKey,action: ${intent.action}, package: ${intent.`package`}, " +
                        "category: ${intent.categories}"
            )
            json.optJSONObject("params")?.run {
                keys().forEach {
                    // optString stores non-string values as text, e.g. 5 becomes "5", so every
                    // extra is a String.
                    intent.putExtra(it, optString(it))
                    SDPLog.v(logTag, "$cardUniqueKey,key: $it, value: ${intent.getStringExtra(it)}")
                }
            }
        } else if ("uri" == jsonType) {
            val uri = json.optString("uri")
            intent = if (uri.startsWith("wx://miniprogram")) {
                //是小程序类型的
                val jumpToUMSIntent: Intent? =
                    ClickHelper.buildJumpToUMSIntent(
                        elveToEventData.serviceId, uri, elveToEventData.aldeVikCode, cardUniqueKey
                    )
                jumpToUMSIntent ?: run {
                    SDPLog.i(
                        logTag,
                        "jumpToUMSIntent == null,return"
                    )
                    // Leaves buildIntent, so this element adds nothing.
                    return
                }
                jumpToUMSIntent
            } else {
                //正常跳转
                Intent().apply {
                    data = Uri.parse(uri)
                    action = Intent.ACTION_VIEW
                    SDPLog.i(logTag, "data: $data")
                }
            }
        } else {
            // Missing or unknown type adds nothing.
            SDPLog.w(logTag, "error type: $jsonType")
            return
        }
        intent.apply {
            // setFlags replaces any flags the ClickHelper intent already carried.
            setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }
        intents.add(intent)
    }
}
