package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import com.heytap.nearx.tangramconfig.observable.Observable

/** The rows of the track SDK's global config. */
interface IGlobalConfigService {
    fun getData(): Observable<List<GlobalConfigEntity>>?
}
