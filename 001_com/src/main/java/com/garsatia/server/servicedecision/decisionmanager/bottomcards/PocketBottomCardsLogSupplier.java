/*
 * Builds a log line with the service ids of a captured list and a pocket bottom-card count.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards;

import java.util.ArrayList;
import java.util.List;

import decision.ServiceInfo2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class PocketBottomCardsLogSupplier implements Function0<Object> {
    public final /* synthetic */ List $collectServices;
    public final /* synthetic */ int $pocketBottomCardsSize;

    public PocketBottomCardsLogSupplier(List collectServices, int pocketBottomCardsSize) {
        this.$collectServices = collectServices;
        this.$pocketBottomCardsSize = pocketBottomCardsSize;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ArrayList arrayList;
        List<ServiceInfo2> list = this.$collectServices;
        if (list != null) {
            // The ids are taken when the message is built. Changes made to the list after
            // construction show up in the log.
            arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            // One id per service, in list order.
            for (ServiceInfo2 serviceInfo2 : list) {
                arrayList.add(serviceInfo2.serviceId);
            }
        } else {
            // A null list prints as "null", which tells it apart from an empty list, printed as
            // "[]".
            arrayList = null;
        }
        return "Start getPocketBottomCards input serviceIds:" + arrayList + " , pocketBottomCardsSize : " + this.$pocketBottomCardsSize;
    }
}
