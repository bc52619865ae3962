package com.oplus.seedling.sdk.seedling

import android.os.Bundle

/** A host's listener of the status of a view inside a seedling card, handed through to the card's engine. */
interface IViewStatusListener {
    fun onStatusChanged(event: String, params: Bundle?)
}
