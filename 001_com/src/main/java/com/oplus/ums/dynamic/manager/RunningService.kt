/*
 * Hosts a bound Android service that takes card lifecycle, data and UI events over the
 * IRunningService binder and hands them to coroutines on a lazily created RunningManager's scope.
 * Clients first call register to add an IRemoteCallback. The service-side RunningServiceApi
 * methods then call back through the first registered callback, blocking until it answers.
 * Memory-trim signals arrive both from the system and through the binder, and both reach the
 * manager's service container.
 */
package com.oplus.ums.dynamic.manager

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.oplus.ms.dynamic.manager.IRemoteCallback
import com.oplus.ms.dynamic.manager.IRunningService
import com.oplus.ms.dynamic.manager.beans.UpdateResultEntity
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.track.TrackHelper
import app.display.ThreadUtils2
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RunningService : Service(), RunningServiceApi {
    companion object {
        private const val TAG = "RunningService"
        private const val MANAGER_TAG = "ULEServiceManager"
    }

    /**
     * The manager is built on first read, so it and its scope come into being with the first
     * binder call or trim signal that touches it, not in onCreate. Every later call shares the
     * same instance.
     */
    val runningManager: RunningManager by lazy {
        RunningManager(this)
    }

    /**
     * Holds the callbacks that clients add through register. RemoteCallbackList drops a callback
     * whose process has died, which is why a count of zero below is logged as the main process
     * having died.
     */
    val callbacks = RemoteCallbackList<IRemoteCallback>()

    /**
     * Binder returned from onBind; forwards card events to the running manager.
     */
    val binder = object : IRunningService.Stub() {
        override fun register(callback: IRemoteCallback) {
            callbacks.register(callback)
        }

        // Ends this whole process at once with no cleanup, so coroutines still running on the
        // manager's scope are cut off.
        override fun asyncKillSelf() {
            LogUtils2.i(TAG, "asyncKillSelf")
            Process.killProcess(Process.myPid())
        }

        override fun asyncCardUpdateData(
            serviceId: String,
            seedlingCardId: String,
            pageId: String,
            aldeVikCode: Long,
            data: Bundle
        ) {
            LogUtils2.d(TAG, "asyncCardUpdateData")
            // Bundle contents are unmarshalled lazily, so the bundle must get this service's class
            // loader before anything reads app-defined Parcelable types from it. Without it, those
            // reads can fail with ClassNotFoundException.
            data.classLoader = classLoader
            val manager = runningManager
            LogUtils2.i(
                MANAGER_TAG,
                "syncCardUpdateData: serviceId: $serviceId,seedlingCardId = $seedlingCardId,pageId = ${pageId}aldeVikCode = $aldeVikCode+"
            )
            // The binder thread returns right after launching, and the update runs later on the
            // manager's scope. The order between successive async calls therefore rests on that
            // scope's dispatcher.
            manager.scope.launch(
                block = RunningManagerSyncCardUpdateDataClosure(
                    data,
                    aldeVikCode,
                    manager,
                    serviceId,
                    seedlingCardId,
                    pageId
                )
            )
        }

        override fun asyncCardHide(serviceId: String, seedlingCardId: String, pageId: String) {
            LogUtils2.d(TAG, "asyncCardHide")
            val manager = runningManager
            manager.scope.launch(block = RunningManagerSyncCardHideClosure(manager, serviceId, seedlingCardId, pageId))
        }

        override fun asyncUIEvent(serviceId: String, event: String, timestamp: Long, eventData: String?) {
            LogUtils2.d(TAG, "asyncUIEvent")
            val manager = runningManager
            manager.scope.launch(
                block = RunningManagerSyncCardUIEventClosure(
                    timestamp,
                    manager,
                    serviceId,
                    event,
                    eventData
                )
            )
        }

        override fun asyncSubscribed(serviceId: String, seedlingCardId: String, pageId: String) {
            LogUtils2.d(TAG, "asyncSubscribed")

        }

        override fun asyncCardCreate(
            serviceId: String,
            seedlingCardId: String,
            pageId: String,
            aldeVikCode: Long
        ) {
            LogUtils2.d(TAG, "asyncCardCreate")
            val manager = runningManager
            LogUtils2.i(
                MANAGER_TAG,
                "syncCardCreate: serviceId: $serviceId,seedlingCardId = $seedlingCardId,pageId = ${pageId}aldeVikCode = $aldeVikCode+"
            )
            LogUtils2.v(MANAGER_TAG, "syncCardCreate")
            // A code of zero or less is logged above but launches nothing. For example,
            // aldeVikCode 0 is dropped here, whereas asyncCardShow has no such check and launches
            // for any code.
            if (aldeVikCode > 0L) {
                manager.scope.launch(
                    block = RunningManagerSyncCardCreateClosure(aldeVikCode, manager, serviceId, seedlingCardId, pageId)
                )
            }
        }

        override fun asyncUnSubscribed(serviceId: String, seedlingCardId: String, pageId: String) {
            LogUtils2.d(TAG, "asyncUnSubscribed")
            val manager = runningManager
            LogUtils2.i(MANAGER_TAG, "destroyService: serviceId: $serviceId,seedlingCardId = $seedlingCardId,")
            // Only seedlingCardId and serviceId reach the closure; pageId is not passed on.
            manager.scope.launch(block = RunningManagerDestroyServiceClosure(manager, seedlingCardId, serviceId))
        }

        override fun asyncCardDestroy(
            serviceId: String,
            seedlingCardId: String,
            pageId: String
        ) {
            LogUtils2.d(TAG, "asyncCardDestroy")
            val manager = runningManager
            LogUtils2.i(
                MANAGER_TAG,
                "syncCardDestroy: serviceId: $serviceId,seedlingCardId = $seedlingCardId,pageId = $pageId"
            )
            manager.scope.launch(block = RunningManagerSyncCardDestroyClosure(manager, serviceId, seedlingCardId, pageId))
        }

        override fun asyncAllCardUpdateData(entity: UpdateResultEntity) {
            LogUtils2.d(TAG, "asyncUpdateExistUService: entity = $entity")
            val manager = runningManager
            LogUtils2.d(MANAGER_TAG, "asyncAllCardUpdateData entity=$entity")
            manager.scope.launch(block = RunningManagerAsyncAllCardUpdateDataClosure(entity, manager))
        }

        override fun asyncULEServiceClear(serviceId: String, upkid: String?) {
            // upkid is used only for its length in these logs, with null counted as 0.
            LogUtils2.d(TAG, "asyncULEServiceClear:serviceId=${serviceId},data.size=${upkid?.length ?: 0}")
            val manager = runningManager
            LogUtils2.w(MANAGER_TAG, "asyncULEServiceClear:serviceId=${serviceId},data.size=${upkid?.length ?: 0}")
            // Unlike the card events above, this runs synchronously on the calling binder thread
            // instead of being launched on the manager's scope.
            manager.serviceContainer.clearService(manager.context, serviceId)
        }

        override fun asyncCardShow(
            serviceId: String,
            seedlingCardId: String,
            pageId: String,
            aldeVikCode: Long
        ) {
            LogUtils2.d(TAG, "asyncCardShow")
            val manager = runningManager
            LogUtils2.i(
                MANAGER_TAG,
                "syncCardShow: serviceId: $serviceId,seedlingCardId = $seedlingCardId,pageId = ${pageId}aldeVikCode = $aldeVikCode+"
            )
            manager.scope.launch(
                block = RunningManagerSyncCardShowClosure(aldeVikCode, manager, serviceId, seedlingCardId, pageId)
            )
        }

        override fun onTrimMemory(level: Int) {
            LogUtils2.d(TAG, "onTrimMemory: level=$level")
            val manager = runningManager
            LogUtils2.w(MANAGER_TAG, "onTrimMemory:$level")
            // Handled the same way as the Service's own onTrimMemory, so a trim level can reach
            // the container either from the system or from a remote caller.
            manager.serviceContainer.onTrimMemory(level)
        }
    }

    // Calls are forwarded to the first callback registered by the main process.
    @Throws(InterruptedException::class)
    override fun getUpkPath(serviceId: String, aldeVikCode: Long): String? {
        // Blocks the calling thread until the remote call returns. With three callbacks
        // registered, only item 0 is asked. Null comes back both when none is registered and when
        // the call throws.
        return runBlocking(ThreadUtils2.dispatcher) {
            // beginBroadcast must be paired with finishBroadcast, which the finally block does on
            // every path, RemoteException included. A missing finish would make the next
            // beginBroadcast throw.
            val count = callbacks.beginBroadcast()
            try {
                var ret: String? = null
                if (count > 0) {
                    ret = callbacks.getBroadcastItem(0).getUpkPath(serviceId, aldeVikCode)
                } else {
                    LogUtils2.d(TAG, "getUpkPath: main process is died")
                }
                return@runBlocking ret
            } catch (e: RemoteException) {
                LogUtils2.e(TAG, "getUpkPath ${e.message}")
                return@runBlocking null
            } finally {
                callbacks.finishBroadcast()
            }
        }
    }

    override fun updateData(seedlingCardInfo: String, data: String?, option: String?) {
        // Failures towards the callback are only logged, and the caller gets no result either way.
        runBlocking(ThreadUtils2.dispatcher) {
            val count = callbacks.beginBroadcast()
            try {
                if (count > 0) {
                    callbacks.getBroadcastItem(0).updateData(seedlingCardInfo, data, option)
                } else {
                    LogUtils2.d(TAG, "updateData: main process is died")
                }
            } catch (e: RemoteException) {
                LogUtils2.e(TAG, "updateData ${e.message}")
            } finally {
                callbacks.finishBroadcast()
            }
        }
    }

    @Throws(InterruptedException::class)
    override fun checkPermission(serviceId: String, permissionName: String): Int {
        return runBlocking(ThreadUtils2.dispatcher) {
            val count = callbacks.beginBroadcast()
            try {
                // -1 is the result both when no callback is registered and when the call throws. A
                // caller therefore cannot tell these cases from a -1 returned by the callback
                // itself.
                var ret = -1
                if (count > 0) {
                    ret = callbacks.getBroadcastItem(0).checkPermission(serviceId, permissionName)
                } else {
                    LogUtils2.d(TAG, "checkPermission: main process is died")
                }
                return@runBlocking ret
            } catch (e: RemoteException) {
                LogUtils2.e(TAG, "checkPermission ${e.message}")
                return@runBlocking -1
            } finally {
                callbacks.finishBroadcast()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        LogUtils2.d(TAG, "onBind $intent")
        // The same binder instance is returned for every intent, so all clients share one callback
        // list and one manager.
        return binder
    }

    override fun onCreate() {
        LogUtils2.d(TAG, "onCreate")
        super.onCreate()
        // Records a tracking event once per service creation, after the superclass has finished
        // its own setup.
        TrackHelper.track(1, 1)
    }

    override fun onTrimMemory(level:Int)
    {
        LogUtils2.d(TAG, "onTrimMemory$level")
        // Reading runningManager here can itself create the manager if no binder call has done so
        // yet.
        val manager = runningManager
        LogUtils2.w(MANAGER_TAG, "onTrimMemory:$level")
        manager.serviceContainer.onTrimMemory(level)
    }


}
