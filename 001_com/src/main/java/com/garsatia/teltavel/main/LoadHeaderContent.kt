/*
 * Loads the page header. It sends the page config as an event, posts IP items, then fetches a
 * greeting and the user name. IP preloading runs in its own Default-dispatcher coroutine and is
 * not awaited.
 */
package com.garsatia.teltavel.main

import android.os.Trace
import androidx.lifecycle.viewModelScope
import com.oplus.pantanal.ums.cardservice.domain.CardActionMapper
import com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk.AccountManager
import com.garsatia.teltavel.datamanager.greeting.GreetingHelper
import com.garsatia.teltavel.main.data.ContentStatus
import teltavel.view.TeltaVelItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.AppLogger

internal suspend fun TeltaVelViewModel.loadHeaderContent(useLocalDate: Boolean) {
    // A NONE status skips all header work, including the greeting update.
    if (contentStatus == ContentStatus.NONE) {
        return
    }
    val pageConfig = summaryConfigLazy.value.getPageConfig()
    AppLogger.d(TAG, "loadHeader pageConfig: $pageConfig")
    if (pageConfig != null) {
        sendEvent(TeltaVelEvent.PageOperationEvent(pageConfig))
    }
    // Only a non-null, non-empty ipList posts an empty IpItem placeholder and starts the preload.
    pageConfig?.ipList?.takeIf { it.isNotEmpty() }?.let { ipList ->
        updateState(CardActionMapper(TeltaVelItem.IpItem(emptyList()), 1))
        viewModelScope.launch(Dispatchers.Default) {
            preloadIpItems(ipList)
        }
    }
    AppLogger.d(TAG, "loadHeader getPageGreeting")
    val greetingEntity = GreetingHelper.getPageGreeting(pageConfig?.greet)
    // The first-load flag and the user-name lookup run on the main dispatcher, traced between
    // begin and end sections.
    withContext(Dispatchers.Main) {
        firstLoad = false
        Trace.beginSection("getUserName")
        try {
            // Falls back to the application base context when no activity context is available.
            val userName = AccountManager.getUserName(
                getSafeActivityContext() ?: app.baseContext,
                UserNameHandler(
                    viewModel = this@loadHeaderContent,
                    greeting = greetingEntity
                )
            )
            // The name lookup always runs, but the greeting state changes only when useLocalDate
            // is true.
            if (useLocalDate) {
                updateState(GreetingPairUpdate(this@loadHeaderContent, greetingEntity, userName))
            }
        } finally {
            Trace.endSection()
        }
    }
}
