package com.oplus.ums.card.common.observer

import io.reactivex.subjects.PublishSubject

/**
 * Hidden-package store for devices whose access control (app hiding) is off: no package is hidden
 * and no change is ever published.
 */
class NoOpAccessControlObserver : HiddenPackageStore {
    private val subject: PublishSubject<CardChangeEvent> = PublishSubject.create()

    override fun getChangeSubject(): PublishSubject<CardChangeEvent> = subject

    override fun isPackageHidden(pkg: String?): Boolean = false

    override fun refresh() {
    }

    override fun isAnyPackageHidden(pkgNames: List<String>): Boolean = false
}
