package com.oplus.ums

import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import org.koin.core.context.stopKoin

/**
 * Ends a test that started the program: the card service's start, which may still run in the background after the
 * database migration and reads Koin, finishes first; then Koin stops and the next start migrates afresh.
 */
fun stopProgram() {
    val end = System.currentTimeMillis() + 10_000
    while (!CardServicePluginManager.isDatabaseMigrated && System.currentTimeMillis() < end) Thread.sleep(10)
    CardServicePluginManager.isDatabaseMigrated = false
    stopKoin()
}
