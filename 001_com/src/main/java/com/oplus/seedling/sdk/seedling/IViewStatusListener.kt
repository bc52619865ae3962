package com.oplus.seedling.sdk.seedling

/** A host's listener of the status of a view inside a seedling card, handed through to the card's engine. */
interface IViewStatusListener
