/*
 * Each call creates a channel of PreferChangeEvent with an unlimited buffer, so send never
 * suspends for lack of capacity.
 */
package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.channels.Channel

internal object NewsWidgetViewModelPreferChangeEventChannelClosure2 : Function0<Channel<com.oplus.shortcuts.news.service.PreferChangeEvent>> {
    override fun invoke(): Channel<com.oplus.shortcuts.news.service.PreferChangeEvent> {
        return Channel(
            Channel.UNLIMITED
        )
    }
}
