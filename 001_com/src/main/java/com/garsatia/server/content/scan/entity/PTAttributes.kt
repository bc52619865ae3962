/*
 * A data class of optional string, boolean and list fields, with checks that report whether
 * individual fields are filled in. Each string check returns true only when its field is non-null
 * and not blank, and logs the outcome under one tag. The three list checks share paramListCheck,
 * which accepts a missing list but rejects any entry with a blank key, type or value. The checks
 * keep no state, so they can be called in any order.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep
import com.oplus.ums.common.logger.LogUtils2

@Keep
data class PTAttributes(
    val msgWhat: String? = null,
    val action: String? = null,
    val packageName: String? = null,
    val className: String? = null,
    val permission: String? = null,
    val authority: String? = null,
    val type: String? = null,
    val id: String? = null,
    val method: String? = null,
    val contentValues: List<Param>? = null,
    val queryArgs: List<Param>? = null,
    val projection: List<String>? = null,
    val selection: String? = null,
    val selectionArgs: List<String>? = null,
    val sortOrder: String? = null,
    val where: String? = null,
    val arg: String? = null,
    val deepLinkUri: String? = null,
    val runInForeground: Boolean? = null,
    val settingType: String? = null,
    val maxValue: String? = null,
    val minValue: String? = null,
    val defaultValue: String? = null,
    val userHandle: String? = null,
    val params: List<Param>? = null,
    val extras: List<Param>? = null,
    val response: List<Param>? = null,
    val failedResponse: List<Param>? = null,
) {

    fun methodCheck(): Boolean {
        // Whitespace counts as blank, so a method of " " fails the check the same way null does.
        return (!method.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "method?.isNotBlank()=>$it" }
        }
    }

    fun typeCheck(): Boolean {
        return (!type.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { typeCheckMessage(it) }
        }
    }

    fun deepLinkCheck(): Boolean {
        return (!deepLinkUri.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "deepLinkUri?.isNotBlank =>$it" }

        }
    }

    fun actionValid(): Boolean {
        return (!action.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "action?.isNotBlank()=>$it" }
        }
    }

    fun authorityCheck(): Boolean {
        return (!authority.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "authority?.isNotBlank()=>$it" }
        }
    }

    fun packageNameValid(): Boolean {
        return (!packageName.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "packageNameValid:$packageName  packageName?.isNotBlank()=>$it" }
        }
    }

    fun classNameValid(): Boolean {
        return (!className.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "method?.isNotBlank()=>$it" }
        }
    }

    fun settingTypeCheck(): Boolean {
        return (!settingType.isNullOrBlank()).also {
            LogUtils2.log("USIP-ApkScanner") { "settingType?.isNotBlank()=>$it" }
        }
    }

    fun contentValuesCheck(): Boolean {
        return paramListCheck(contentValues)
    }


    fun queryArgsCheck(): Boolean {
        return paramListCheck(queryArgs)
    }

    fun extrasValid(): Boolean {
        return paramListCheck(extras)
    }

    /** True when the list is null, empty, or no entry has a blank key, type or value. */
    private fun paramListCheck(extras: List<Param>?): Boolean {
        // An absent or empty list counts as valid, so a missing optional list never fails its
        // check.
        if (extras.isNullOrEmpty()) {
            return true
        }
        // The Boolean "or" evaluates all three tests, and every entry is logged before its verdict
        // is returned.
        val isParamInvalid: (Param) -> Boolean = { extra ->
            val keyInvalid = extra.key.isNullOrBlank()
            val typeInvalid = extra.type.isNullOrBlank()
            val valueInvalid = extra.value.isNullOrBlank()
            val isInvalid = keyInvalid or typeInvalid or valueInvalid
            LogUtils2.log(
                "USIP-ApkScanner", {
                    "key: ${extra.key} type:${extra.type} value:${extra.value}"
                })
            LogUtils2.log("USIP-ApkScanner", { "flag: $isInvalid " })
            isInvalid
        }
        // count visits the whole list rather than stopping at the first bad entry. For example,
        // three entries where one has a blank value give a count of 1 and a result of false.
        val test = extras.stream().filter(isParamInvalid).count()
            .also {
                LogUtils2.log("USIP-ApkScanner") { "count: $it " }
            }
        return test == 0L
    }

    /**
     * typeCheckMessage builds the text that typeCheck logs. matches compares the filter's result
     * with == true, so a null result or a non-Boolean result such as the string "true" yields
     * false.
     */
    companion object {
        @JvmStatic
        fun typeCheckMessage(result: Boolean) = "type?.isNotBlank()=>$result"

        /** Whether [filter] answers true for [obj]. */
        @JvmStatic
        fun matches(obj: Any?, filter: (Any?) -> Any?): Boolean = filter(obj) == true
    }
}
