/*
 * Finds the account service's content provider through the package manager, fetches the service's
 * binder with a provider call, and keeps both results in process-wide fields. One death recipient
 * is linked to each fetched binder. When the remote process dies, it clears the cached state and
 * answers each registered callback with REMOTE_SERVICE_DEAD, adding a trace node for each. It then
 * empties the list. Only callbacks registered and not yet unregistered get that answer.
 */
package com.calnotec

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.IAmsBinder
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.common.util.AcLogUtil

internal object BinderProvider {

    private var providerPackage: String? = null

    /**
     * Null means not yet looked up, so the package-manager query runs once until clearState resets
     * it.
     */
    private var providerExists: Boolean? = null

    private var amsBinder: IAmsBinder? = null

    private var deathRecipient: IBinder.DeathRecipient? = null

    private val callbacks = ArrayList<AcInnerCallbackWrapper>()

    /**
     * deathRecipient is kept, so later binders are linked to the same recipient.
     */
    fun clearState() {
        amsBinder = null
        providerExists = null
        providerPackage = null
    }

    /**
     * Made once. The context captured by the first call is the one onBinderDied uses, whatever
     * later callers pass.
     */
    fun getDeathRecipient(context: Context): IBinder.DeathRecipient {
        if (deathRecipient == null) {
            deathRecipient = IBinder.DeathRecipient {
                onBinderDied(context)
            }
        }
        return deathRecipient!!
    }

    fun registerCallback(callback: AcInnerCallbackWrapper) {
        AcLogUtil.i("BinderProvider", "register callback : $callback")
        callbacks.add(callback)
    }

    /**
     * The account service's binder, asked of its provider once and kept while it lives; null when
     * the device has no account service.
     */
    fun requireBinder(context: Context, traceId: String): IAmsBinder? {
        // A cached binder is reused only while its process is alive. A dead one falls through to a
        // fresh fetch.
        amsBinder?.takeIf { it.asBinder().isBinderAlive }?.let { return it }
        if (!isProviderExist(context)) return null
        val binder = try {
            // A null Bundle, a missing KEY_BINDER entry or a thrown exception all end in null.
            context.contentResolver.call(Uri.parse("content://com.platform.usercenter.account.ams.provider"),
                "GET_BINDER", traceId, null)?.getBinder("KEY_BINDER")
        } catch (e: Throwable) {
            AcLogUtil.e("BinderProvider", "requireBinder error: $e, traceId: $traceId")
            null
        } ?: return null
        // Once linked, the death of this binder clears amsBinder and answers pending callbacks.
        // linkToDeath throws RemoteException if the binder is already dead.
        binder.linkToDeath(getDeathRecipient(context), 0)
        return IAmsBinder.Stub.asInterface(binder).also { amsBinder = it }
    }

    fun unregisterCallback(callback: AcInnerCallbackWrapper) {
        AcLogUtil.i("BinderProvider", "unregister callback : $callback")
        callbacks.remove(callback)
    }

    private fun onBinderDied(context: Context) {
        AcLogUtil.e("BinderProvider", "Binder is dead! callback size: ${callbacks.size}")
        // Clearing first means a callback that retries at once resolves the provider and binder
        // again instead of reusing the dead one.
        clearState()
        val beginTime = System.currentTimeMillis()
        // Every wrapper gets one chain node, with an empty map and the shared begin time, before
        // its dead-service response.
        for (wrapper in callbacks) {
            AcChainManager.addChainNode(
                wrapper.traceId, context, LinkedHashMap(), beginTime,
                System.currentTimeMillis(), "AcBinderProvider_binder_depth", null, null, null
            )
            val re = ResponseEnum.REMOTE_SERVICE_DEAD
            wrapper.callback.call(AcApiResponse(re.code, re.remark))
        }
        callbacks.clear()
    }

    @JvmStatic
    fun getProviderPackage(context: Context): String? {
        // Resolves the provider first if needed, so providerPackage is filled in before it is
        // read.
        return if (isProviderExist(context)) providerPackage else null
    }

    fun isProviderExist(context: Context): Boolean {
        if (providerExists == null) {
            val beginTime = System.currentTimeMillis()
            val packageManager = context.packageManager
            val info: ProviderInfo?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = packageManager.resolveContentProvider("com.platform.usercenter.account.ams.provider", PackageManager.ComponentInfoFlags.of(0))
            } else {
                info = packageManager.resolveContentProvider("com.platform.usercenter.account.ams.provider", 0)
            }
            providerPackage = info?.packageName
            val isExist = info != null
            val cost = System.currentTimeMillis() - beginTime
            AcLogUtil.i(
                "BinderProvider",
                "isProviderExist $isExist, cost: $cost, pkg: $providerPackage"
            )
            providerExists = isExist
        }
        // Non-null, because the branch above always assigns it.
        return providerExists!!
    }

}
