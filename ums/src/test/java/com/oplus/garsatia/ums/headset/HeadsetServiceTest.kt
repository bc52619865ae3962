package com.oplus.garsatia.ums.headset

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.RuntimeEnvironment
import com.oplus.garsatia.ums.headset.frontplay.FrontDownloadManager
import com.oplus.garsatia.ums.headset.frontplay.FrontPlayerController
import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import com.oplus.ums.stopProgram
import garsatia.app.SeedlingCard
import garsatia.app.bean.GarsatiaUIData
import garsatia.decision.ServiceInfo
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource

/**
 * Started as the program starts (UmsApplication from the manifest); a card host starts the headset service by its
 * action, and a service's voice content is spoken after its prompt tone, under transient audio focus.
 */
@RunWith(RobolectricTestRunner::class)
class HeadsetServiceTest {

    @After
    fun tearDown() = stopProgram()

    private val context: Context = RuntimeEnvironment.getApplication()

    /** The TTS engine that the speak controller speaks through. */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /** Starts the service as the host does and answers its TTS engine's init. */
    private fun startService(): HeadsetService {
        val intent = Intent("com.oplus.ums.BIND_HEADSET_SERVICE").setPackage(context.packageName)
        val resolved = context.packageManager.resolveService(intent, 0)
        assertEquals(HeadsetService::class.java.name, resolved?.serviceInfo?.name)
        val service = Robolectric.buildService(HeadsetService::class.java, intent).create().get()
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, service.initialized)
        return service
    }

    private fun speak(text: String) {
        SpeakController.getInstance(context).addSpeakTask("train", "svc.train", text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The train's prompt tone, as the tone download leaves it, half a second long. */
    private fun downloadTone() {
        val tone = File(FrontDownloadManager.destinationPath, "prompt_tone_train.ogg")
        tone.parentFile?.mkdirs()
        tone.writeBytes(ByteArray(16))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.absolutePath), ShadowMediaPlayer.MediaInfo(500, 0))
    }

    /** One test: the speak controller and the front player are the process's singletons, as the service keeps them. */
    @Test
    fun aTrainNoticeIsSpokenAfterItsPromptToneAndAtOnceWithoutAudioFocus() {
        downloadTone()
        startService()
        val audio = shadowOf(FrontPlayerController.audioManager.value)

        speak("The train leaves at 8:05")
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, audio.lastAudioFocusRequest?.durationHint)
        assertNull(tts.lastSpokenText)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        assertEquals("The train leaves at 8:05", tts.lastSpokenText)

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        speak("Your parcel has arrived")
        assertEquals("Your parcel has arrived", tts.lastSpokenText)
    }

    /** A seedling card of the given service, as the card SDK hands it to the headset service's interceptor. */
    private fun card(serviceId: String) = java.lang.reflect.Proxy.newProxyInstance(
        SeedlingCard::class.java.classLoader, arrayOf(SeedlingCard::class.java)
    ) { _, method, _ -> if (method.name == "getServiceId") serviceId else null } as SeedlingCard

    /** A seedling card of [serviceId] whose destroy and release calls are recorded in [ends]. */
    private fun endingCard(serviceId: String, ends: MutableList<String>) = java.lang.reflect.Proxy.newProxyInstance(
        SeedlingCard::class.java.classLoader, arrayOf(SeedlingCard::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getServiceId" -> serviceId
            "onDestroy", "release" -> { ends += method.name; null }
            else -> null
        }
    } as SeedlingCard

    @Test
    fun aCardWhoseLoadFailedIsDestroyedOnceWhenItsServiceGoes() {
        val service = startService()
        val failed = ServiceInfo("svc.delivery", serviceInstanceId = "1", timeStamp = 7L)
        val late = ServiceInfo("svc.train", serviceInstanceId = "2", timeStamp = 7L)
        service.headsetCallback.onListChanged(mutableListOf(failed, late))
        val failedEnds = mutableListOf<String>()
        val lateEnds = mutableListOf<String>()
        // the card SDK answers the loads: one fails, the other times out and then succeeds
        SeedlingLoadCallback(service, endingCard("svc.delivery", failedEnds), failed).onError(1001, "load failed")
        SeedlingLoadCallback(service, endingCard("svc.train", lateEnds), late).apply {
            onError(2001, "load card time out")
            onSuccess(null)
        }

        service.headsetCallback.onListChanged(mutableListOf())
        assertEquals(listOf("onDestroy", "release"), failedEnds)
        assertEquals(listOf("onDestroy", "release"), lateEnds)
    }

    @Test
    fun aCardsVoiceIsSpokenOnceAndNotWhenStale() {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.coloros.sceneservice"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.coloros.sceneservice"
                metaData = Bundle().apply { putBoolean("isSupportUmsSpeak", true) }
            }
        })
        val service = startService()
        val info = ServiceInfo("svc.delivery", serviceInstanceId = "1", timeStamp = 7L, subdomain = "delivery")
        val interceptor = SpeechUIDataInterceptor(service, card("svc.delivery"), info)
        fun receive(text: String, createdAgo: Long) = interceptor.onReceiveUIData(GarsatiaUIData(ByteArray(0), 0, null, null,
            seedlingUIData = SeedlingUIData(voiceContent = text, shouldShowInEntrance = true,
                extensibleActionMap = mapOf("dataCreateTime" to System.currentTimeMillis() - createdAgo))))

        receive("Your parcel has arrived", 0)
        receive("Your parcel has arrived", 0)
        receive("Your parcel is late", 20_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Your parcel has arrived"), tts.spokenTextList)
    }
}
