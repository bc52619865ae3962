package com.heytap.voiceassistant.sdk.tts.closure.cloud

import android.app.Application
import android.util.Base64
import com.heytap.voiceassistant.sdk.tts.closure.session.TtsSession
import com.heytap.voiceassistant.sdk.tts.closure.task.TtsTask
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudTtsEngineTest {

    @Test
    fun pcmAudioOfTheSessionIsCutIntoBlocksAndEnds() {
        val blocks = mutableListOf<Int>()
        var ended = false
        val callback = object : TtsTask.TtsSessionCallback {
            override fun onError(code: Int, message: String) = fail("$code $message")
            override fun getTtsSession() = TtsSession()
            override fun onAudioData(data: ByteArray?, offset: Int, isFinished: Boolean) {
                if (isFinished) ended = true else blocks.add(data!!.size)
            }
            override fun onAudioData(data: ByteArray?, offset: Int, isFinished: Boolean, timeStamp: String?) =
                onAudioData(data, offset, isFinished)
        }
        val engine = CloudTtsEngine("s1", callback)
        fun audio(session: String) = JSONObject().put("bizType", "AUDIO").put(
            "data", JSONObject().put("ttsSessionId", session).put("audioFormat", "pcm").put("status", "0")
                .put("audio", Base64.encodeToString(ByteArray(4000) { it.toByte() }, Base64.DEFAULT))
        ).toString()

        engine.messageListener.onTextMessage(audio("other"))
        assertTrue(blocks.isEmpty())
        engine.messageListener.onTextMessage(audio("s1"))

        assertEquals(listOf(1920, 1920, 160), blocks)
        assertTrue(ended)
    }
}
