package com.oplus.ums.groupcard.defaultservice.utils

import com.oplus.ums.card.common.observer.HiddenPackageStore
import org.koin.java.KoinJavaComponent

/** Whether the user hid the app of this package name from the launcher. */
fun String.isAppHidden(): Boolean =
    KoinJavaComponent.get<HiddenPackageStore>(HiddenPackageStore::class.java).isPackageHidden(this)
