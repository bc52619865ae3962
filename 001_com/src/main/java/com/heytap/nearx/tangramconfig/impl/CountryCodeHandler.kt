/*
 * Supplies the country-code argument of a config query. A handler uses the annotated argument, or
 * a country code resolved once per handler when that argument is null or empty. It then
 * upper-cases the value, rewrites "OC" to "CN" and writes the result into the query map and extra
 * params. The companion parser builds handlers for parameters annotated with CountryCode. Its
 * getCountryCode tries a fixed series of system properties and then the configuration locale,
 * returning the first non-empty value or "".
 */
package com.heytap.nearx.tangramconfig.impl

import android.content.Context
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.annotation.CountryCode
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.util.SystemProperty
import com.heytap.nearx.tangramconfig.util.hasUnresolvableType
import com.heytap.nearx.tangramconfig.util.parameterError
import com.heytap.common.Logger as ILogger
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Locale

/**
 * methodName is the annotation's fieldName and becomes the key written into queryLike.
 */
class CountryCodeHandler<T>(private val cloudConfigCtrl: TangramConfigCtrl,
                            private val method: Method,
                            private val p: Int,
                            private val methodName: String) : ParameterHandler<T>() {


    /**
     * Prefers the controller's regionCode and falls back to the system lookup only when that is
     * empty. The result is computed on first use and kept for this handler's lifetime, even when
     * it is empty.
     */
    private val countryCodeLazy: String by lazy {
        val countryCode = cloudConfigCtrl.regionCode()
        countryCode.ifEmpty {
            getCountryCode(cloudConfigCtrl.context, cloudConfigCtrl.logger)
        }
    }

    private fun getCountryCode(): String {
        return countryCodeLazy
    }

    /**
     * Example: value "oc" is upper-cased to "OC" and then rewritten to "CN"; a null or empty value
     * uses the cached country code. Upper-casing uses the default locale.
     */
    override fun apply(params: EntityQueryParams, value: T?) {
        var theValue = if (value == null || value.toString().isEmpty()) {
            getCountryCode()
        } else {
            value.toString()
        }.uppercase(Locale.getDefault())

        // The check runs after upper-casing, so lower-case "oc" matches too.
        if ("OC" == theValue) {
            theValue = "CN"
        }

        params.queryLike[methodName] = theValue
        params.extParam("countryCode", theValue)
        // areaHost is copied from the query's configCode, not from the country code.
        params.extParam("areaHost", params.configCode)
    }

    @Suppress("UNCHECKED_CAST")
    companion object {


        lateinit var countryCode: Any

        /**
         * Matches only CountryCode annotations and rejects type variables or wildcards before it
         * looks at the annotation.
         */
        val DEFAULT_PARSER: AnnotationParser = object : AnnotationParser {

            override fun isSupport(annotation: Annotation): Boolean {
                return annotation is CountryCode
            }

            override fun <T> parseParamAnnotationHandler(cloudConfigCtrl: TangramConfigCtrl,
                                                         method: Method,
                                                         p: Int,
                                                         type: Type,
                                                         annotations: Array<Annotation>,
                                                         annotation: Annotation): ParameterHandler<T> {
                if (hasUnresolvableType(type)) {
                    throw parameterError(method, p, "Parameter type must not include a type variable or wildcard: %s", type)
                }
                // isSupport normally filters out other annotations before this point, so the
                // throwing branch runs only if the parser is called directly with one.
                return if (annotation is CountryCode) {
                    CountryCodeHandler(cloudConfigCtrl, method, p, annotation.fieldName)
                } else {
                    throw parameterError(method, p, "Parameter <areaHost> must not be null or empty", type)
                }
            }

        }

        @JvmStatic
        fun getCountryCode(context: Context, logger: ILogger? = null): String {
            val getUserRegionError = "getUserRegionError"
            val getTrackRegionError = "getTrackRegionError"
            try {
                var countryCode = SystemProperty.get("persist.sys.oplus.region", "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getOplusCountryCode【$countryCode】 from UserRegionCode", null)
                    return countryCode
                }
                countryCode = SystemProperty.get("persist.sys.oppo.region", "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getOplusCountryCode【$countryCode】 from UserRegionCode", null)
                    return countryCode
                }
            } catch (e: Exception) {
                logger?.error("DynamicAreaHost", e.message ?: getUserRegionError, e)
            }
            try {
                // Reads the property named by DynamicAreaHost.USER_REGION.
                val countryCode = SystemProperty.get(DynamicAreaHost.USER_REGION, "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$countryCode】 from UserRegionCode", null)
                    return countryCode
                }
            } catch (e: Exception) {
                logger?.error("DynamicAreaHost", e.message ?: getUserRegionError, e)
            }
            try {
                var countryCode = SystemProperty.get("ro.oplus.pipeline.region", "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getPICountryCode【$countryCode】 from TrackRegionCode", null)
                    return countryCode
                }
            } catch (e: Exception) {
                logger?.error("DynamicAreaHost", e.message ?: getTrackRegionError, e)
            }
            try {
                // Reads the property named by DynamicAreaHost.TRACK_REGION.
                val countryCode = SystemProperty.get(DynamicAreaHost.TRACK_REGION, "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$countryCode】 from TrackRegionCode", null)
                    return countryCode
                }
            } catch (e: Exception) {
                logger?.error("DynamicAreaHost", e.message ?: getTrackRegionError, e)
            }

            try {
                var countryCode = SystemProperty.get("ro.vendor.oplus.regionmark", "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$countryCode】 from TrackRegionCode", null)
                    return countryCode
                }
                countryCode = SystemProperty.get("ro.boot.regionmark", "")
                if (countryCode.isNotEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$countryCode】 from TrackRegionCode", null)
                    return countryCode
                }

            } catch (e: Exception) {
                logger?.error("DynamicAreaHost", e.message ?: getTrackRegionError, e)
            }

            try {
                // Last resort is the country of the current configuration locale, which may be
                // null or empty.
                val countryCode: String? = context.resources.configuration.locale.country
                if (!countryCode.isNullOrEmpty()) {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$countryCode】 from SettingRegionCode", null)
                    return countryCode
                }
            } catch (e: Exception) {
                logger?.error("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
            }
            // When every source is empty or fails, callers get "", and the lazy property in the
            // handler caches that value.
            return ""
        }


    }
}
