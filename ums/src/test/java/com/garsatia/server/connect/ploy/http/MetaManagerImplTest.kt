/*
 * Exercises MetaManagerImpl.queryServicePkgMeta against a fake meta manager binder, which
 * Robolectric hands back when the implementation binds to the service component. The fake records
 * each request. It answers with a success body for pkg.weather and a 404 body for any other
 * package. Before querying, the test turns on the strengthen setting and marks the active network
 * as validated. Once the setting is turned off, the query returns a refusal message and the binder
 * receives no further request.
 */
package com.garsatia.server.connect.ploy.http

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import com.garsatia.server.connect.modle.MetaDataInfo
import com.oplus.onet.mm.IMetaManager
import com.oplus.onet.mm.callback.IMMRequestCallBack
import com.oplus.onet.mm.callback.IUserBehavioProviderCallback
import com.oplus.onet.mm.callback.IUserShadowProviderCallback
import com.oplus.onet.mm.model.common.MMHeader
import context.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A service package's meta is asked of the device's meta manager (onet), which the test plays. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetaManagerImplTest {
    /**
     * Each request is stored as the credential and the JSON config joined by a space. The
     * credential part is checked later to be the method name queryServicePkgMeta.
     */
    private val requests = mutableListOf<String>()

    private val metaManager = object : IMetaManager.Stub() {
        override fun requestData(userCredential: String, mmHeader: MMHeader, jsonConfig: String, callBack: IMMRequestCallBack) {
            requests += "$userCredential $jsonConfig"
            // The requested package and version are read back so the success reply echoes the
            // asked version: 7 in gives servicePkgVersion 7 out.
            val asked = JSONObject(jsonConfig)
            callBack.onResponse(
                if (asked.getString("servicePkgId") == "pkg.weather") {
                    """{"code":200,"data":{"servicePkgId":"pkg.weather","servicePkgVersion":${asked.getInt("servicePkgVersion")},""" +
                        """"fileName":"weather.upk","fileUrl":"https://cdn.test/weather.upk","fileHash":"ab12"}}"""
                } else {
                    """{"code":404,"message":"no such package"}"""
                }
            )
        }

        // Both registration methods are no-ops; only requestData is used here.
        override fun registerUserShadowDataProviderProxy(userCredential: String, callBack: IUserShadowProviderCallback) {}

        override fun registeBehaviorDataProviderProxy(userCredential: String, callBack: IUserBehavioProviderCallback) {}
    }

    /**
     * Runs block on the IO dispatcher and, until it finishes, idles the main looper every 5 ms.
     * Work posted to Robolectric's main looper, such as the binding callback, runs only when the
     * test idles it.
     */
    private fun <T> onMainLooper(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The deferred is already complete here, so runBlocking returns its value at once or
        // rethrows its failure.
        return runBlocking { result.await() }
    }

    @Test
    fun aPackagesMetaComesFromTheMetaManagerAndNothingIsAskedWhileOnetIsOff() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        // Value 1 turns the switch on; 0 later drives the refusal path.
        Settings.Global.putInt(app.contentResolver, "key_settings_strengthen_service_onet", 1)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network gets the validated capability; the refusal message names both the
        // network and the switch as conditions.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Binding to this component yields the fake binder above.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.oplus.onet", "com.oplus.onet.mm.service.MetaManagerService"), metaManager
        )

        val found = onMainLooper { MetaManagerImpl.queryServicePkgMeta("pkg.weather", 7) }
        assertEquals(MetaDataInfo("pkg.weather", 7, "weather.upk", "https://cdn.test/weather.upk", "ab12", ""), found.data)
        val missing = onMainLooper { MetaManagerImpl.queryServicePkgMeta("pkg.gone", 1) }
        // The 404 reply comes back as code -1 carrying the reply's message.
        assertEquals(-1, missing.code)
        assertEquals("no such package", missing.message)
        // One request per query so far, both of which reached the binder.
        assertEquals(2, requests.size)
        assertEquals("queryServicePkgMeta", requests[0].substringBefore(' '))

        Settings.Global.putInt(app.contentResolver, "key_settings_strengthen_service_onet", 0)
        val refused = onMainLooper { MetaManagerImpl.queryServicePkgMeta("pkg.weather", 7) }
        assertEquals("network or onet strengthen switch close", refused.message)
        // Still 2: the refused query never reached the binder.
        assertEquals(2, requests.size)
    }
}
