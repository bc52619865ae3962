/*
 * Extension properties that derive names from a CardIdentify; displayName prefers a non-empty tag
 * and otherwise falls back to the cardType&cardIndex&hostId key.
 */
@file:JvmName("CardIdentifyKt")

package com.oplus.pantanal.ums.cardservice.valueobject

val CardIdentify.rawIdentityKey
    get() = "$cardType&$cardIndex&$hostId"

// tag 不为空时优先使用 tag，否则使用 rawIdentityKey
val CardIdentify.displayName
    get() = (tag?.takeUnless { it.isEmpty() } ?: rawIdentityKey).let {
        if (it.startsWith("[")) it else "$it"
    }

val CardIdentify.isCreateTypeTwo
    get() = createType == 2

fun CardIdentify.toDisplayName() = displayName

fun CardIdentify.toIdentityKey() = rawIdentityKey
