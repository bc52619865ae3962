/*
 * Feeds JSON AUDIO messages straight into CloudTtsEngine's messageListener and records what
 * reaches the session callback. A message for another session id is ignored. Inline base64 PCM for
 * the engine's own session arrives as blocks followed by a finished call. An audio URL that
 * answers 404 must give one onError and no blocks. The results are checked right after
 * onTextMessage returns, and in the second test after the server is stopped, so the engine must
 * deliver within that call.
 */
package com.heytap.voiceassistant.sdk.tts.closure.cloud

import android.app.Application
import android.util.Base64
import com.heytap.voiceassistant.sdk.tts.closure.session.TtsSession
import com.heytap.voiceassistant.sdk.tts.closure.task.TtsTask
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudTtsEngineTest {

    @Test
    fun pcmAudioOfTheSessionIsCutIntoBlocksAndEnds() {
        val blocks = mutableListOf<Int>()
        var ended = false
        val callback = object : TtsTask.TtsSessionCallback {
            // Any error fails this test, since inline audio must play.
            override fun onError(code: Int, message: String) = fail("$code $message")
            override fun getTtsSession() = TtsSession()
            override fun onAudioData(data: ByteArray?, offset: Int, isFinished: Boolean) {
                if (isFinished) ended = true else blocks.add(data!!.size)
            }
            // This overload forwards to the other, so blocks are counted the same whichever one
            // the engine calls.
            override fun onAudioData(data: ByteArray?, offset: Int, isFinished: Boolean, timeStamp: String?) =
                onAudioData(data, offset, isFinished)
        }
        val engine = CloudTtsEngine("s1", callback)
        // Builds an AUDIO message for the given session, with 4000 bytes of PCM in base64 and
        // status 0.
        fun audio(session: String) = JSONObject().put("bizType", "AUDIO").put(
            "data", JSONObject().put("ttsSessionId", session).put("audioFormat", "pcm").put("status", "0")
                .put("audio", Base64.encodeToString(ByteArray(4000) { it.toByte() }, Base64.DEFAULT))
        ).toString()

        // The engine was made for s1, so a message for session other must produce no blocks.
        engine.messageListener.onTextMessage(audio("other"))
        assertTrue(blocks.isEmpty())
        engine.messageListener.onTextMessage(audio("s1"))

        // 4000 bytes cut into 1920-byte blocks: 1920 + 1920 = 3840, which leaves a last block of
        // 160.
        assertEquals(listOf(1920, 1920, 160), blocks)
        assertTrue(ended)
    }

    @Test
    fun audioWhoseUrlAnswersAnErrorIsReportedNotPlayed() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        server.createContext("/audio.pcm") { exchange ->
            val body = "<html><body>404 Not Found</body></html>".toByteArray()
            exchange.sendResponseHeaders(404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        val errors = mutableListOf<Int>()
        val blocks = mutableListOf<Int>()
        val callback = object : TtsTask.TtsSessionCallback {
            override fun onError(code: Int, message: String) {
                errors.add(code)
            }
            override fun getTtsSession() = TtsSession()
            override fun onAudioData(data: ByteArray?, offset: Int, isFinished: Boolean) {
                if (!isFinished) blocks.add(data!!.size)
            }
            override fun onAudioData(data: ByteArray?, offset: Int, isFinished: Boolean, timeStamp: String?) =
                onAudioData(data, offset, isFinished)
        }
        // finally stops the server even if the engine throws. The assertions below run only after
        // it is down.
        try {
            CloudTtsEngine("s2", callback).messageListener.onTextMessage(JSONObject().put("bizType", "AUDIO").put(
                "data", JSONObject().put("ttsSessionId", "s2").put("audioFormat", "pcm").put("audioType", "url")
                    .put("audioUrl", "http://127.0.0.1:${server.address.port}/audio.pcm")
            ).toString())
        } finally {
            server.stop(0)
        }

        // Exactly one error, code 26001, and no blocks: the HTML body of the 404 must not be
        // played as audio.
        assertEquals(listOf(26001), errors)
        assertTrue(blocks.isEmpty())
    }
}
