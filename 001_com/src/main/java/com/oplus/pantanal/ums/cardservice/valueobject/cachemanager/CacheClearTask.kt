/*
 * Clears the cached state of every card indexed under one package. It reads the package's
 * identifier set from `manager.packageCardIndex` and hands a copy of it to two tasks on two
 * schedulers. Then it drops each card's last-check time and preference entries, and empties the
 * package's set in place.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import android.content.SharedPreferences
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerHolder
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import tasks.IdentifyListAction
import tasks.IdentifyListTask

class CacheClearTask(val manager: CacheManagerImpl, val pkg: String) : Runnable {
    override fun run() {
        val manager = this.manager
        val pkg = this.pkg
        // A package with no index entry gets a new empty set and returns here, so nothing is
        // scheduled or removed.
        val cardIdentifiers = manager.packageCardIndex.getOrDefault(pkg, LinkedHashSet())
        if (cardIdentifiers.isEmpty()) return

        // `toList` copies the set, so emptying it at the end does not change the lists the tasks
        // already hold.
        val cardIdentifyList = cardIdentifiers.toList()
        DebugLog.d("CacheManagerImpl", ListLogSupplier(cardIdentifyList, 0))

        val scheduler = (manager.schedulerProvider.value as ExecutorSchedulerHolder).scheduler
        val task = IdentifyListTask(3, cardIdentifyList, manager)
        scheduler.execute(task)

        val cardService = manager.getCardServiceComponent().scheduler
        val clearTask = IdentifyListAction(2, cardIdentifyList, manager)
        cardService.execute(clearTask)

        val checker = manager.cacheCheckerLazy.value
        val identifierList = cardIdentifiers.toList()
        for (identify in identifierList) {
            checker.lastCheckTime.remove(identify.toIdentityKey())
            // Each identifier gets its own editor, which removes two keys: the card type's string
            // and the identity key. Cards that share a card type share the first key.
            val editor = (checker.dao.value as SharedPreferences).edit()
            editor.remove(identify.cardType.toString())
            editor.remove(identify.toIdentityKey())
            editor.commit()
            editor.apply()
        }

        // Only the set is emptied; the package's entry stays in the index map.
        manager.packageCardIndex.get(pkg)?.clear()
    }
}
