package com.oplus.ums.card.configuration.repository.cloud

import android.app.Application
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.entity.CardMaintain
import com.oplus.ums.card.configuration.data.entity.NewCardGroupVO
import com.oplus.ums.card.configuration.data.entity.NewCardVO
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.startCardConfigKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Cloud card configs are stored in the card_configs database and read back; a group update acts on the stored cards. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudCardConfigStoreTest {

    private lateinit var store: CloudCardConfigStore

    @Before
    fun setUp() {
        startCardConfigKoin(CardConfigModules.cardConfigModule)
        store = CloudCardConfigStore()
    }

    @After
    fun tearDown() = stopKoin()

    private fun publishAndWait(cards: List<RawCardConfigPO>) {
        store.publishResult(CloudCardConfigResult.Success(cards), null, true)
        val deadline = System.currentTimeMillis() + 5000
        while (store.loadCardConfigs().map { it.type } != cards.map { it.type } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
    }

    @Test
    fun publishedCloudConfigsAreStoredAndReadBack() {
        publishAndWait(listOf(RawCardConfigPO(type = 11, name = "weather"), RawCardConfigPO(type = 12, name = "steps")))
        assertEquals(listOf("weather", "steps"), store.loadCardConfigs().map { it.name })
    }

    @Test
    fun groupUpdateReplacesAChangedGroupAndDropsARemovedOne() {
        publishAndWait(listOf(RawCardConfigPO(groupId = 1, type = 11), RawCardConfigPO(groupId = 2, groupOrder = 5, type = 21)))
        val maintain = CardMaintain("banner", "upgrade", "2024-01-02 03:04:05.006", "2024-01-02 04:04:05.006")
        val merged = CloudCardConfigStore.mergeGroupConfigs(
            listOf(
                NewCardGroupVO(id = 1, state = 2),
                NewCardGroupVO(id = 2, state = 1, cards = listOf(NewCardVO(type = 22, cardMaintain = maintain))),
                NewCardGroupVO(id = 3, state = 0, cards = listOf(NewCardVO(type = 31))),
            )
        )
        assertEquals(listOf(Triple(2, 5, 22)), merged.map { Triple(it.groupId, it.groupOrder, it.type) })
        val window = merged[0].cardMaintain!!
        assertEquals(3_600_000L, window.endTime - window.startTime)
    }
}
