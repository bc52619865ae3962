/*
 * Lazily produces a value for one of ten cases chosen by caseIndex. Each case first casts the
 * captured object to the type it needs. Most cases build a log string. Cases 2 and 4 instead
 * return a system object: the package manager from a CachedScanner's context, or the
 * AppWidgetManager for an AppWidgetManagerCompat's context.
 */
package com.oplus.ums.card.configuration.proxy

import android.appwidget.AppWidgetManager
import android.os.Message
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.configuration.widget.AppWidgetManagerCompat
import com.oplus.ums.card.common.observer.PackageChangeEvent
import app.LocalUpkDownloadTask
import java.util.LinkedList
import kotlin.jvm.internal.Ref

class LogMessageSupplier(val captured: Any, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                    val result = captured as Map<*, *>
                    "getCardSwitchingConfirmResult result: $result"
            }
            1 -> {
                    val pkgChangeEvent = captured as PackageChangeEvent
                    "subscribePackageChange4Ocs(${pkgChangeEvent.packageName}), republish later"
            }
            2 -> {
                    val receiver = captured as CachedScanner
                    // This case returns the PackageManager object itself, not a message, so the
                    // caller must expect that type.
                    receiver.context.packageManager
            }
            3 -> {
                    val cfg = captured as RpkLocalCardConfig
                    "verifyRpkCardConfig, app not enabled:$cfg"
            }
            4 -> {
                    val receiver = captured as AppWidgetManagerCompat
                    // getInstance returns the AppWidgetManager for the given context rather than a
                    // log string.
                    AppWidgetManager.getInstance(receiver.context)
            }
            5 -> {
                    // The constant prefix is joined straight to the list with no space, for
                    // example "checkByClient list =[a, b]".
                    val resultList = captured as List<*>
                    "$MSG_TEMPLATE_RESULT_LIST_IS$resultList"
            }
            6 -> {
                    // Only the number of entries is logged: a list of three gives "genInstallList
                    // result=3".
                    val result = captured as LinkedList<*>
                    "genInstallList result=${result.size}"
            }
            7 -> {
                    val task = captured as LocalUpkDownloadTask
                    "The download process starts, apkName=" + task.apkName + ", upkPath=" + task.upkPath
            }
            8 -> {
                    // The IntRef's element is read when the supplier runs, so the count shown is
                    // the value at that moment. Later increments made before invocation are
                    // included.
                    val deleteNum = captured as Ref.IntRef
                    "deleteSystemItemsByPkg, deleteNum: ${deleteNum.element}"
            }
            else -> {
                    // Any index of 9 or higher, and any negative index, reaches this branch and
                    // must be given a Message.
                    val msg = captured as Message
                    "retry handler message what:${msg.what}"
            }
        }
    }

    companion object {
        /**
         * Shared prefix used by case 5.
         */
        private val MSG_TEMPLATE_RESULT_LIST_IS = "checkByClient list ="
    }
}
