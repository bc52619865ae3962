package com.oplus.ums.content

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Started as the program starts (UmsApplication from the manifest); a client binds the decision service by its
 * class name and sends Metis' intent list.
 */
@RunWith(RobolectricTestRunner::class)
class DecisionServiceTest {

    /** Plays Metis' decision-intent provider: keeps the remove notices it is sent. */
    open class MetisIntents : ContentProvider() {
        override fun onCreate() = true
        override fun delete(uri: Uri, extras: Bundle?): Int { notices.add(extras?.getString("removeDecisionIntent")); return 1 }
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): android.database.Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri) = null
        companion object { val notices = java.util.concurrent.CopyOnWriteArrayList<String?>() }
    }

    /** Plays the assistant screen's guide config: the user has accepted the guide, so the master switch is on. */
    class GuideAccepted : MetisIntents() {
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("guider_config")).apply { addRow(arrayOf(1)) }
    }

    @After
    fun tearDown() = stopProgram()

    @Test
    fun anExpiredIntentIsSentBackToMetisForRemovalAndTheClientAnswered() {
        Robolectric.setupContentProvider(MetisIntents::class.java, "com.oplus.contextaware.update.decisionintent")
        Robolectric.setupContentProvider(GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        val intent = Intent().setComponent(ComponentName("com.oplus.pantanal.ums", "com.oplus.ums.content.DecisionService"))
        val binder = Robolectric.buildService(DecisionService::class.java, intent).create().get().onBind(intent)
        val replies = LinkedBlockingQueue<String>()
        val replyThread = HandlerThread("reply").apply { start() }
        val reply = Messenger(Handler(replyThread.looper) { replies.add(it.data.getString("sequenceID")!!); true })

        // updated an hour ago, expiring after one minute
        val intents = """[{"intent_id":7,"action":"weather","policy_name":"p","last_update_time":${System.currentTimeMillis() - 3_600_000},"expire_time":1}]"""
        Messenger(binder).send(Message.obtain(null, 2001).apply {
            data = bundleOf("intentlist" to intents, "scenelist" to "", "sequenceID" to "s-1")
            replyTo = reply
        })
        assertEquals("s-1", replies.poll(10, TimeUnit.SECONDS))
        replyThread.quitSafely()
        val end = System.currentTimeMillis() + 5_000
        while (MetisIntents.notices.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        val notice = MetisIntents.notices.firstOrNull() ?: ""
        assertTrue(notice, notice.contains("\"mIntentId\":7") && notice.contains("\"mRemoveCause\":1"))
    }
}
