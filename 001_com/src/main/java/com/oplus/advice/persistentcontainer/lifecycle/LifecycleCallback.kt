package com.oplus.advice.persistentcontainer.lifecycle

/** The steps of a card's lifecycle, as its state machine enters them (app.card.lifecycle.CardStateMachine). */
interface LifecycleCallback {
    fun onCreate()

    fun onStart()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDestroy()

    fun onSubscribe()

    fun onUnsubscribe()
}
