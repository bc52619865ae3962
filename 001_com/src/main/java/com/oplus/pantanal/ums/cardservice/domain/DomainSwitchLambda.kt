package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.FreezeManager
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivity
import app.repository.dao.DownloadInfoSafeDao
import app.seedling.DiscoveryIntent
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * Builds one of several suppliers picked by type, and owner must be the class that the chosen
 * branch casts to. Type 5 (the calendar's normal summary formats, an array that the tree doesn't
 * hold, read from TodayNormalSummaryExtractor's private context) is not built: nothing creates it.
 */
class DomainSwitchLambda(
    val owner: Any,
    val type: Int
) : () -> Any? {

    /**
     * A wrong owner type for the given type throws ClassCastException, and any type outside 0 to 8
     * expects a File.
     */
    override fun invoke(): Any? {
        return when (type) {
            // Wraps the creator as Koin injection parameters.
            0 -> parametersOf(owner as CardCreator)
            1 -> "isSystemSupport: ${(owner as FreezeManager).systemSupportLazy.value}"
            2 -> "handleThrowable: ${owner as Throwable}"
            3 -> "onPackageChanged: ${owner as PackageChangeEvent}"
            // Creates a new receiver instance on each call.
            4 -> EditDefaultCardActivity.CloseSystemDialogsReceiver(owner as EditDefaultCardActivity)
            6 -> {
                val queryIntentsExceptActions = owner as DiscoveryIntent
                "getPassinglyRequests, before filter queryIntentsExceptActions = $queryIntentsExceptActions"
            }
            7 -> "saveResults: Success: ${owner as String}"
            8 -> (owner as DownloadInfoSafeDao).database.downloadDao()
            else -> "onFileUpdated in: ${owner as File}"
        }
    }

}
