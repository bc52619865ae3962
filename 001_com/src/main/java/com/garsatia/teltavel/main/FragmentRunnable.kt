package com.garsatia.teltavel.main

/** Shows the nickname guide once the list has laid out. */
class FragmentRunnable(private val fragment: TeltaVelFragment) : Runnable {
    override fun run() {
        fragment.showNicknameGuideDialog()
    }
}
