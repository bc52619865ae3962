package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The operation widget cards: the cloud's operation configs (category 5) filtered down to the
 * widgets that are installed and signed, as the card filter of OperationWidgetProviderProxy
 * uses them.
 */
interface WidgetCardRepository {
    val configChangeSubject: PublishSubject<List<RawCardConfigPO>>

    fun initRepository()

    /** Takes the cloud's operation configs and returns those that are available now. */
    fun updateCloudConfigs(data: List<RawCardConfigPO>): List<RawCardConfigPO>

    fun init() = initRepository()

    fun observeCards(): Observable<List<RawCardConfigPO>> = configChangeSubject

    fun filter(data: List<RawCardConfigPO>): List<RawCardConfigPO>? = updateCloudConfigs(data)
}
