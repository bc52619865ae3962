package com.oplus.seedling.sdk.manager

import android.content.Context
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent

/** The seedling plug-in's manager of one entrance's cards: it starts a card from its intent. */
interface ISeedlingManager {
    fun startSeedling(context: Context, seedlingIntent: SeedlingIntent, callback: SeedlingCallback)

    fun interceptStartActivity(callback: StartActivityCallback)
}
