/*
 * Returns one fixed value per caseIndex with no captured state: log strings, fresh atomics, shared
 * objects, a device brand or a newly built lookup. The atomic values are created anew on each
 * invoke, so callers share nothing through them. Case 6 reads Build.BRAND and, only when it is
 * null or empty, asks the system properties by reflection, keeping "ExampleBrand" when that call
 * fails.
 */
package androidx.window.embedding

import android.os.Build
import com.oplus.ums.card.configuration.repository.local.proxy.MixedLogSupplier
import com.oplus.ums.dynamic.utils.ServiceDataUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.ValviNexFilter
import com.garsatia.server.repository.support.SeedlingInfoLookup
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingUpdater
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import cloud.CloudEntityManager

/** Several small suppliers without captured state; [caseIndex] selects the body. */
class FallbackValueSupplier(@JvmField val caseIndex: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // caseIndex 5 has no branch, so it returns the close-reminder text like any unlisted
        // value.
        return when (caseIndex) {
            1 -> "onLowMemory"
            2 -> AtomicBoolean(false)
            // Returns the ServiceDataUtils object itself, the same instance on every call; case 9
            // does the same with ValviNexFilter.
            3 -> ServiceDataUtils
            4 -> AtomicInteger(-1)
            6 -> {
                var brand: String? = Build.BRAND
                // Falls back to the sub-brand system property when the build brand is missing.
                if (brand == null || brand.length == 0) {
                    var value: Any = "ExampleBrand"
                    try {
                        LogUtils2.log("OSUtils", MixedLogSupplier(2, "ro.product.brand.sub", "ExampleBrand"))
                        // Only the three caught exceptions keep the default; a
                        // ClassNotFoundException or NoSuchMethodException from this lookup leaves
                        // invoke uncaught.
                        val method = Class.forName("android.os.SystemProperties")
                            .getMethod("get", String::class.java, String::class.java)
                        value = method.invoke(null, "ro.product.brand.sub", "ExampleBrand")
                    } catch (e: IllegalAccessException) {
                        CardErrorLog.error("SystemProperties get IllegalAccessException: ", e.message, "OSUtils")
                    } catch (e: IllegalArgumentException) {
                        CardErrorLog.error("SystemProperties get IllegalArgumentException: ", e.message, "OSUtils")
                    } catch (e: InvocationTargetException) {
                        CardErrorLog.error("SystemProperties get InvocationTargetException: ", e.message, "OSUtils")
                    }
                    brand = value as String
                }
                brand
            }
            7 -> {
                // Cloud entities are initialized before the lookup is constructed.
                CloudEntityManager.init()
                SeedlingInfoLookup()
            }
            8 -> "network is not available"
            9 -> ValviNexFilter
            10 -> {
                // With no config, both reads give null, so the text reads "the version is null,
                // size: null".
                val version = PackageMappingUpdater.config?.version
                val size = PackageMappingUpdater.config?.mapping?.size
                "[getPackageMapping] the version is $version, size: $size"
            }
            else -> "dealWithCloseReminder: Inserting feedback data for remaining entries."
        }
    }
}
