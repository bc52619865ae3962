package com.oplus.seedling.sdk.manager

import com.oplus.seedling.sdk.seedling.ISeedling

/** Told of the cards that the plug-in started for an entrance's recommended services, each time they change. */
interface DataSetCallBack {
    fun onSeedlingSetChanged(seedlings: List<ISeedling>)
}
