package com.oplus.tingle.ipc

import android.app.Application
import com.oplus.tingle.ipc.internal.TingleProvider
import com.oplus.tingle.ipc.serviceproxy.app.AppInfoServiceProxy
import com.oplus.tingle.ipc.serviceproxy.app.AppServiceProxy
import com.oplus.tingle.ipc.serviceproxy.inner.InnerServiceProxy
import com.oplus.tingle.ipc.serviceproxy.net.wifi.WifiServiceProxy
import com.oplus.tingle.ipc.serviceproxy.pm.PackageServiceProxy
import com.oplus.tingle.ipc.serviceproxy.view.ViewServiceProxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TingleProviderTest {

    @Test
    fun startingTheProviderOutsideTingleRegistersTheServiceProxies() {
        ProxyRegistry.proxies.clear()

        Robolectric.setupContentProvider(TingleProvider::class.java)

        assertEquals(
            listOf(
                AppServiceProxy::class.java, PackageServiceProxy::class.java, AppInfoServiceProxy::class.java,
                ViewServiceProxy::class.java, WifiServiceProxy::class.java, InnerServiceProxy::class.java
            ),
            ProxyRegistry.proxies.map { it.javaClass }
        )
    }
}
