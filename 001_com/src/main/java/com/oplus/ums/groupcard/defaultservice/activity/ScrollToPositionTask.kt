/*
 * Runnable that scrolls the fragment's list to one past the given position, if a list exists.
 */
package com.oplus.ums.groupcard.defaultservice.activity

class ScrollToPositionTask(private val fragment: EditDefaultCardFragment, val position: Int): Runnable {
    override fun run() {
        EditDefaultCardFragment.getRecyclerview(fragment)?.scrollToPosition(position + 1)
    }
}
