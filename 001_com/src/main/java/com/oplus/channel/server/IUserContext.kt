/*
 * Declares the per-user Android operations the channel relies on: content provider access, content
 * observers, broadcasts, services and activities, plus the user's handle and id. ServerChannel
 * registers an instance as a singleton and uses its context for initialisation.
 */
package com.oplus.channel.server

import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.database.ContentObserver
import android.net.Uri
import android.os.UserHandle

interface IUserContext {

    var context: Context

    //获取user handle
    fun getUserHandle(): UserHandle

    //获取user id
    fun getUserId(): Int

    /**
     * The result is nullable, so callers must handle a provider that cannot be acquired.
     */
    fun acquireUnstableContentProviderClient(uri: Uri): ContentProviderClient?

    fun acquireUnstableContentProviderClient(providerAuthority: String): ContentProviderClient?

    fun registerContentObserver(uri: Uri, notifyForDescendants: Boolean, observer: ContentObserver)

    /**
     * Expected to be given the same observer instance that was registered earlier.
     */
    fun unregisterContentObserver(observer: ContentObserver)

    fun notifyChange(uri: Uri, observer: ContentObserver?)

    fun notifyChange(uri: Uri, observer: ContentObserver?, syncToNetwork: Int)

    fun registerReceiver(receiver: BroadcastReceiver)

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter)

    fun unregisterReceiver(receiver: BroadcastReceiver)

    fun sendBroadcast(intent: Intent)

    fun bindService(intent: Intent)

    fun startService(intent: Intent)

    fun unbindService(conn: ServiceConnection)

    fun bindService(
        intent: Intent,
        conn: ServiceConnection,
        flags: Int
    )

    fun startActivity(intent: Intent)
}
