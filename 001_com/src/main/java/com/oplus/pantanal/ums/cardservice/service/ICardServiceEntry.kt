/*
 * Contract for a component that is initialized with a Context and can report whether that setup
 * has happened.
 */
package com.oplus.pantanal.ums.cardservice.service

import android.content.Context

interface ICardServiceEntry {
    fun init(context: Context)
    fun isInitialed(): Boolean
}
