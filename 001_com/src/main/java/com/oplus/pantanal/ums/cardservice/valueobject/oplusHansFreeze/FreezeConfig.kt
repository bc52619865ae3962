package com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze

import com.garsatia.server.connect.ploy.http.SeedlingApi
import com.garsatia.server.network.ApiService

/** Lazy initializer of FreezeManager2's helper (selector 7): the seedling server's API. */
class FreezeConfig(@JvmField val selector: Int) : () -> SeedlingApi {
    override fun invoke(): SeedlingApi = ApiService.createSeedlingApi()
}
