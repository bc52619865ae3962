package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.FreezeManager
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivity
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayNormalSummaryExtractor
import app.repository.dao.DownloadInfoSafeDao
import app.seedling.DiscoveryIntent
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * Builds one of several suppliers picked by type, and owner must be the class that the chosen
 * branch casts to.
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
            4 -> (owner as EditDefaultCardActivity).CloseSystemDialogsReceiver()
            5 -> (owner as TodayNormalSummaryExtractor).appContext.resources.getStringArray(R.array.calendar_normal_summary_formats)
            6 -> {
                val queryIntentsExceptActions = owner as DiscoveryIntent
                "getPassinglyRequests, before filter queryIntentsExceptActions = $queryIntentsExceptActions"
            }
            7 -> "saveResults: Success: ${owner as String}"
            8 -> (owner as DownloadInfoSafeDao).database.config()
            else -> "onFileUpdated in: ${owner as File}"
        }
    }

}
