/*
 * Compares each decision list pushed in against the service infos cached on HeadsetService, then
 * replaces that cache with the new list. An entry is handled as new when it is not cached, when
 * its timeStamp differs from the cached one, or when it is flagged forceRebuild. Each new entry
 * gets a seedling card that is loaded and shown; SeedlingLoadCallback adds it to seedlingCards and
 * SpeechUIDataInterceptor handles its UI data. A cached entry with no unchanged counterpart, or
 * whose counterpart forces a rebuild, has its tracked cards destroyed and released. The shared
 * state lives on HeadsetService: serviceInfos, seedlingCards and the state counter.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.ums.common.logger.LogUtils2
import garsatia.app.SeedlingCard
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.decision.DecisionObserver
import garsatia.decision.ServiceInfo

class ServiceListChangeObserver(private val headsetService: HeadsetService) : DecisionObserver {
    override fun onListChanged(newList: MutableList<ServiceInfo>) {
        LogUtils2.d("HeadsetService", "onListChanged: ${newList.size}")
        // Entries that are not cached yet, have changed, or must be rebuilt
        val newServiceInfoList = mutableListOf<ServiceInfo>()
        // Both comparison passes read serviceInfoList before it is cleared and refilled below, so
        // they compare against the previous list.
        val serviceInfoList = headsetService.serviceInfos
        newServiceInfoList.addAll(newList)
        // An entry counts as unchanged when serviceId, serviceInstanceId and timeStamp all match a
        // cached entry and the new entry is not forceRebuild. For example, with the same ids, a
        // new timeStamp of 5 against a cached 4 stays in the new list.
        newList.forEach { newInfo ->
            serviceInfoList.forEach { oldInfo ->
                if (newInfo.serviceId == oldInfo.serviceId
                    && newInfo.serviceInstanceId == oldInfo.serviceInstanceId
                    && newInfo.timeStamp == oldInfo.timeStamp
                    && !newInfo.forceRebuild
                ) {
                    newServiceInfoList.remove(newInfo)
                }
            }
        }

        // Cached entries that are gone, have changed, or must be rebuilt
        val deletedServiceInfoList = mutableListOf<ServiceInfo>()

        deletedServiceInfoList.addAll(serviceInfoList)
        // The forceRebuild check reads newInfo here too, so a forced entry lands in both lists: a
        // new card is built for it and its old cards are destroyed.
        serviceInfoList.forEach { oldInfo ->
            newList.forEach { newInfo ->
                if (oldInfo.serviceId == newInfo.serviceId
                    && oldInfo.serviceInstanceId == newInfo.serviceInstanceId
                    && oldInfo.timeStamp == newInfo.timeStamp
                    && !newInfo.forceRebuild
                ) {
                    deletedServiceInfoList.remove(oldInfo)
                }
            }
        }

        // The cache is replaced only after both comparisons are done; clearing it earlier would
        // make every entry look new and none look deleted.
        serviceInfoList.clear()
        serviceInfoList.addAll(newList)

        if (newServiceInfoList.isNotEmpty()) {
            newServiceInfoList.forEach {
                LogUtils2.d("HeadsetService", "newList item: $it")
                // Only serviceType 100 gets a card; entries of any other type are cached but
                // nothing is created for them.
                when (it.serviceType) {
                    100 -> {
                        if (it.supportCardSizes.isEmpty()) {
                            LogUtils2.i(
                                "HeadsetService",
                                "supportCardSizes.isEmpty, do not startSeedling, serviceInfo:$it"
                            )
                            return@forEach
                        }
                        // Only the first supported size is used, and it must map to a card type in
                        // sizeToCardType, otherwise the entry is skipped.
                        val size = it.supportCardSizes[0]
                        val cardConfig = it.sizeToCardType?.get(size)
                        if (cardConfig == null) {
                            LogUtils2.w("HeadsetService", "startSeedling cardConfig is null")
                            return@forEach
                        }
                        // cardId takes the current state and then increments it, so state 7 gives
                        // cardId 7 and leaves 8. A null initData is passed as an empty string.
                        val cardViewInfo = CardViewInfo(
                            entrance = Entrance.HEADSET,
                            type = cardConfig,
                            cardId = headsetService.state++,
                            hostId = Entrance.HEADSET.host,
                            cardCategory = CardCategory.SEEDLING,
                            size = size,
                            serviceId = it.serviceId,
                            isSupportMultiInstance = true,
                            initData = it.initData ?: "",
                            serviceInfo = it,
                            serviceInstanceId = it.serviceInstanceId
                        ).apply {
                            timestamp = it.timeStamp
                            extraData = it.extras
                        }
                        // A null client and a created card that is not a SeedlingCard both end in
                        // the null branch below.
                        val seedlingCard =
                            headsetService.garsatiaClient?.createCard(
                                headsetService,
                                cardViewInfo
                            ) as? SeedlingCard

                        if (seedlingCard == null) {
                            LogUtils2.w("HeadsetService", "startSeedling, seedlingCard is null, return!")
                            return@forEach
                        }

                        // The load callback is attached before the lifecycle calls, and the card
                        // is tracked once loading answers, with a success or an error.
                        seedlingCard.load(SeedlingLoadCallback(headsetService, seedlingCard, it))
                        seedlingCard.apply {
                            onSubscribe()
                            onCreate()
                            onShow()
                        }
                        LogUtils2.i("HeadsetService", "startSeedling, onShow")
                        // The interceptor receives this entry's ServiceInfo, whose timeStamp and
                        // serviceInstanceId it uses to recognise repeated speech.
                        seedlingCard.setUIDataInterceptor(
                            SpeechUIDataInterceptor(
                                headsetService,
                                seedlingCard,
                                it
                            )
                        )
                    }
                }
            }
        }

        // Deletion runs after creation, so a force-rebuilt entry already has its new card created
        // before old cards with the same ids are destroyed.
        if (deletedServiceInfoList.isNotEmpty()) {
            deletedServiceInfoList.forEach { deletedServiceInfo ->
                LogUtils2.d("HeadsetService", "deletedList item: $deletedServiceInfo")
                // Cards are matched by both instance id and service id; every match is destroyed,
                // and the pair is removed from seedlingCards.
                headsetService.seedlingCards.removeAll { seedlingCard ->
                    val matches = seedlingCard.first == deletedServiceInfo.serviceInstanceId && seedlingCard.second.serviceId == deletedServiceInfo.serviceId
                    if (matches) {
                        seedlingCard.second.onDestroy()
                        seedlingCard.second.release()
                    }
                    matches
                }
            }
        }
    }
}
