package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import com.heytap.nearx.tangramconfig.observable.Observable

/** The rows of an app id's event rule config. */
interface IEventRuleService {
    fun getData(): Observable<List<EventRuleEntity>>?
}
