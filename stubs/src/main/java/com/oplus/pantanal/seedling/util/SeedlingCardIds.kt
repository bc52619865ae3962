// Stand-in for the host's seedling support SDK card-id helper, which can't be had: a seedling card id joins its parts
// with '&', the service id fourth and the card's instance id after it.
@file:JvmName("SeedlingCardIds")
package com.oplus.pantanal.seedling.util

/** The instance id within a seedling card id, or "" when the id has none. */
fun getInstanceId(seedlingCardId: String): String = seedlingCardId.split("&").getOrNull(4) ?: ""
