package com.oplus.seedling.framework.upkmanage

/** A card that runs on an entrance: its service, the version of its upk and the card's id. */
data class RunningCard(val serviceId: String, val aldeVik: Long, val cardId: Long?)
