package com.oplus.garsatia.ums.cardservice.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.oplus.garsatia.ums.cardservice.proxy.CardReqServiceProxyImpl

/**
 * The card request service that apps bind to ask which cards they may subscribe and which they
 * have: its work is the proxy's, whose Messenger answers the requests.
 */
class CardReqService : Service() {
    private val proxy: ICardReqServiceProxy = CardReqServiceProxyImpl()

    override fun onCreate() {
        super.onCreate()
        proxy.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? = proxy.onBind(intent)
}
