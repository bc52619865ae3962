/*
 * Runs the balance DAO against a content provider built by Robolectric, with multi-process mode
 * off. The test checks three things: create counts for one minute add up, hash upload counts are
 * kept apart, and removing the rows read empties the completeness query.
 */
package com.oplus.nearx.track

import android.app.Application
import android.content.pm.ProviderInfo
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BalanceEventProviderTest {

    @Test
    fun balanceCountsOfAnotherProcessAreKeptByTheProvider() {
        // The context and process mode are set on GlobalConfigHelper before the DAO is fetched,
        // and this test sets both itself.
        GlobalConfigHelper.context = RuntimeEnvironment.getApplication()
        GlobalConfigHelper.isMultiProcess = false
        Robolectric.buildContentProvider(BalanceEventProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.oplus.garsatia.ums.Track.BalanceEventProvider" })
        val dao = ContextManager.get(42L).apiTrack().getBalanceDao()

        // Two creates for the same minute, 2 then 1, are expected to merge into one row with
        // createNum 3.
        dao.insertBalanceCreateCount(120000L, UploadType.TIMING.value, 2)
        dao.insertBalanceCreateCount(120000L, UploadType.TIMING.value, 1)
        // An upload count under the hash type is expected in the hash query only, so the
        // completeness query lists just the 120000 row.
        dao.insertBalanceUploadCount(60000L, UploadType.HASH.value, 5)

        val counted = dao.queryBalanceCompleteness()!!
        assertEquals(listOf(120000L to 3L), counted.map { it.eventTime to it.createNum })
        assertEquals(listOf(5L), dao.queryBalanceHashCompleteness()!!.map { it.uploadNum })
        // Once the rows just read are removed, the completeness query is expected to give null,
        // not an empty list.
        dao.removeBalance(counted)
        assertEquals(null, dao.queryBalanceCompleteness())
    }
}
