package com.oplus.ums.dynamic.utils

import android.app.Application
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity
import com.oplus.ums.dynamic.manager.database.UServiceCardDatabase
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedlingCardStoreTest {
    @Test
    fun storedRunningCardsAreCountedPerSeedlingCard() {
        val context = RuntimeEnvironment.getApplication()
        val store = SeedlingCardStore.getInstance(context)
        // Room refuses queries on the main thread, as the running service's helper never makes them
        val worker = Executors.newSingleThreadExecutor()
        try {
            val counts = worker.submit<List<Int>> {
                val before = store.queryCardCount("card&1")
                val dao = UServiceCardDatabase.getInstance(context).uServiceCardDao()
                dao.insert(UServiceCardEntity("service.a", "card&1", 1L))
                dao.insert(UServiceCardEntity("service.a", "card&1", 2L))
                dao.insert(UServiceCardEntity("service.b", "card&2", 3L))
                listOf(before, store.queryCardCount("card&1"), store.queryCardCount("card&3"))
            }.get()
            assertEquals(listOf(0, 2, 0), counts)
        } finally {
            worker.shutdown()
        }
    }
}
