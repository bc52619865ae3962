package com.oplus.garsatia.ums.cardservice.service

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.pantanal.ums.cardservice.repository.request.data.ResultErrorCode
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.stopProgram
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBinder

/**
 * An app binds the card request service and asks, through its Messenger, whether a card type may be subscribed. The
 * service's handler and the card service's injector are one per process, so the test has its own sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.oplus.garsatia.ums.cardservice.service"])
class CardReqServiceTest {

    private val replies = LinkedBlockingQueue<Bundle>()

    /** The asking app: its process receives a copy of each answer. */
    private val client = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = replies.add(Bundle(msg.data))
    })

    @After
    fun tearDown() {
        EnvConfigManager.userProtocolAgreed = false
        stopProgram()
    }

    private fun ask(service: Messenger, type: Int, serviceType: Int = 0): Bundle {
        service.send(Message.obtain().apply {
            arg1 = serviceType // 0: the card subscribe service
            arg2 = 0 // does the type support subscribing
            data = Bundle().apply { putInt("type", type) }
            replyTo = client
        })
        return replies.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun aSystemAppMayAskOnlyForTheTypesItsSubscriptionConfigLists() {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 10_000
        // the card service's start sets the main switch that the check reads; the user has agreed after it
        while (!CardServicePluginManager.isDatabaseMigrated && System.currentTimeMillis() < end) Thread.sleep(20)
        for (prefs in listOf("pref_local_server_config", "pref_assistant_screen_server_config")) {
            app.getSharedPreferences(prefs, 0).edit().putString("config.cardReqConfig\$cardSubscriptionExtra", """{"$PKG":["1001"]}""").commit()
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PKG
            applicationInfo = ApplicationInfo().apply { packageName = PKG; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        shadowOf(app.packageManager).setPackagesForUid(UID, PKG)
        ShadowBinder.setCallingUid(UID)
        EnvConfigManager.userProtocolAgreed = true
        val service = Messenger(Robolectric.buildService(CardReqService::class.java).create().get().onBind(Intent()))

        val listed = ask(service, 1001)
        assertEquals(ResultErrorCode.SUCCESS.code, listed.getInt("code"))
        assertEquals(-1, listed.getInt("result")) // no card config of this type: no host supports it
        assertEquals(ResultErrorCode.PERMISSION_DENY.code, ask(service, 1002).getInt("code"))
        assertEquals(ResultErrorCode.NOT_SUPPORT.code, ask(service, 1001, serviceType = 5).getInt("code"))
    }

    private companion object {
        const val PKG = "com.example.cards"
        const val UID = 10234
    }
}
