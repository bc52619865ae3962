package com.oplus.seedling.sdk.seedling

import android.view.View

/** A host's listener of one seedling card's start: failed, loaded, or its first frame drawn. */
interface SeedlingCallback {
    fun onFailed(errorCode: Int, errorMsg: String)

    fun onFailed(errorMsg: String)

    fun onLoadFinished(seedling: ISeedling)

    fun onFirstFrame(seedling: ISeedling, view: View?)

    /** The card's data, parsed for the host (its texts, icon and whether it shows); hosts that show none ignore it. */
    fun onReceiveData(seedling: ISeedling, uiData: SeedlingUIData) {}
}
