package com.garsatia.server.servicedecision.decisionmanager

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceDecisionManagerTest {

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

    @Test
    fun anExpiredIntentFromMetisIsSentBackForRemoval() {
        Robolectric.setupContentProvider(MetisIntents::class.java, "com.oplus.contextaware.update.decisionintent")
        Robolectric.setupContentProvider(GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        // updated an hour ago, expiring after one minute
        val intents = """[{"intent_id":7,"action":"weather","policy_name":"p","last_update_time":${System.currentTimeMillis() - 3_600_000},"expire_time":1}]"""
        StaticAndDecisionSdk.decision(hashMapOf("intentlist" to intents))
        val end = System.currentTimeMillis() + 5_000
        while (MetisIntents.notices.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        val notice = MetisIntents.notices.firstOrNull() ?: ""
        assertTrue(notice, notice.contains("\"mIntentId\":7") && notice.contains("\"mRemoveCause\":1"))
    }
}
