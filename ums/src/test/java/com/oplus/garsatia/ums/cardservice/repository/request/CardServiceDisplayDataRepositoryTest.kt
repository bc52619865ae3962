package com.oplus.garsatia.ums.cardservice.repository.request

import android.net.Uri
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.ums.awaitTrue
import com.oplus.ums.stopProgram
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * UmsApplication starts the card service; once the card configs are published, the display repository drops the
 * launcher's cached cards whose type the configs lack, though a valid-state event came earlier, while no card was selected.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the card configuration manager that this test starts keeps its coroutines for the process.
@Config(instrumentedPackages = ["com.oplus.garsatia.ums.cardservice.repository.request"])
class CardServiceDisplayDataRepositoryTest {

    @After
    fun tearDown() = stopProgram()

    @Test
    fun aLaunchersCachedCardOfATypeThatTheConfigsLackIsDropped() {
        val app = RuntimeEnvironment.getApplication()
        awaitTrue("the card service's start") { GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() == true }
        val display = GlobalContext.get().get<CardDisplayDataDao>()
        runBlocking { display.updateOrAddCardDisplayInfo(arrayListOf(CardDisplayInfo("99999", "7", "1", 1))) }
        // the card creator's check done before any config is selected
        GlobalContext.get().get<CardServiceImpl>().validSubject.onNext(true)
        // a host starts the card configuration manager (the second call publishes the configs)
        repeat(2) { app.contentResolver.call(Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider"), "initConfigurationManager", null, null) }
        awaitTrue("the stale card's drop") { runBlocking { display.getAllCards() }.isNullOrEmpty() }
    }
}
