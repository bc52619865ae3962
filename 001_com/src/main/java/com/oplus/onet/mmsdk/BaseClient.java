/*
 * Binds to a remote IMetaManager service and forwards three kinds of request to it: registering a
 * user shadow data provider, registering a behaviour data provider, and a data request whose JSON
 * reply is turned into calls on the caller's callback. When no binder is held yet, a request
 * stores its arguments in the pending fields and in requestType and starts a bind;
 * onServiceConnected then clears requestType and replays the stored request. Connecting also links
 * a death recipient that drops metaManager, and registers a default-network callback that
 * onServiceDisconnected removes. Status codes go to the optional UserBehaviorConsumer.
 */
package com.oplus.onet.mmsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.onet.mm.IMetaManager;
import com.oplus.onet.mm.callback.IMMRequestCallBack;
import com.oplus.onet.mm.callback.IUserBehavioProviderCallback;
import com.oplus.onet.mm.callback.IUserShadowProviderCallback;
import com.oplus.onet.mm.model.common.ErrorCode;
import com.oplus.onet.mm.model.common.MMHeader;
import com.oplus.onet.mmsdk.interfaces.MetaSdkInterface;
import com.oplus.onet.mmsdk.interfaces.callback.BaseCallback;
import com.oplus.onet.mmsdk.interfaces.callback.CompleteCallback;
import com.oplus.onet.mmsdk.interfaces.callback.ResultCallback;
import com.oplus.onet.mmsdk.interfaces.callback.VoidCallback;
import com.oplus.onet.mmsdk.utils.NetworkListener;
import com.oplus.providers.ProvidersUris;
import com.oplus.ums.card.configuration.proxy.UserBehaviorConsumer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

import com.oplus.ums.common.logger.LogUtils2;

public class BaseClient {
    /** Told when the network that the MetaManager requests need comes and goes. */
    public interface BaseClientListener extends MetaSdkInterface {
        default void onConnected(int transport) {}

        default void onDisConnected() {}
    }

    /**
     * Handed to the NetworkListener built on connect; with no overrides, it uses the interface's
     * default no-op onConnected and onDisConnected.
     */
    public final BaseClientListener baseConnectionCallback = new BaseClientListener() {
    };
    /**
     * Picks the bind action in connectToMetaManager. serviceClient selects one action;
     * intentClient and dataProviderClient select the other. Any other value, including null, falls
     * back to the second action with an error log.
     */
    public final String clientFlag;
    public final Context context;
    /**
     * Runs when the bound service's process dies. It reports status 1002 to resultCallback if one
     * is set and drops metaManager, so the next request takes the reconnect path.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public final void binderDied() {
            Log.e("[MetaManagerSDK]:BaseClient", "MetaMgr Binder is died.");
            BaseClient baseClient = BaseClient.this;
            UserBehaviorConsumer userBehaviorConsumer = baseClient.resultCallback;
            if (userBehaviorConsumer != null) {
                userBehaviorConsumer.dispatchStatusChanged(1002);
            }
            baseClient.metaManager = null;
        }
    };
    /**
     * Null until onServiceConnected runs, and null again after binder death or disconnect. Each
     * request method tests it to choose between calling the service and storing the request for a
     * reconnect.
     */
    public IMetaManager metaManager;
    public NetworkListener networkStateCallback;
    /**
     * The pending fields hold the arguments of at most one waiting request. A second request made
     * before the bind completes overwrites them. Only requestType is cleared on replay; the other
     * pending fields keep their last values.
     */
    public MMHeader pendingHeader;
    public String pendingParam;
    public BaseCallback pendingCallback;
    public String pendingExtra;
    public IUserBehavioProviderCallback pendingBehaviourCallback;
    public IUserShadowProviderCallback pendingShadowCallback;
    /**
     * Names the stored request for onServiceConnected to replay. It is one of the three method
     * names matched there, or null when nothing is waiting.
     */
    public String requestType;
    /**
     * Optional receiver of status codes. It may be null, and each dispatch checks for that first;
     * ServiceClient passes null.
     */
    public final UserBehaviorConsumer resultCallback;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface returns a proxy for a remote binder; every later call on metaManager
            // goes through it.
            IMetaManager iMetaManager = IMetaManager.Stub.asInterface(iBinder);
            final BaseClient baseClient = BaseClient.this;
            baseClient.metaManager = iMetaManager;
            Log.d("[MetaManagerSDK]:BaseClient", "AIDL onServiceConnected iMetaManager:" + baseClient.metaManager);
            try {
                // If linkToDeath throws because the service is already dead, status 1000 is
                // skipped. The exception is only printed, and network registration and replay
                // still run.
                iBinder.linkToDeath(baseClient.deathRecipient, 0);
                UserBehaviorConsumer userBehaviorConsumer = baseClient.resultCallback;
                if (userBehaviorConsumer != null) {
                    userBehaviorConsumer.dispatchStatusChanged(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseClientListener baseClientListener = baseClient.baseConnectionCallback;
            ConnectivityManager connectivityManager = (ConnectivityManager) baseClient.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The listener is built once and then reused. onServiceDisconnected sets this field
            // back to null, so the next connect builds a fresh one starting at transport 16 and
            // not connected.
            if (baseClient.networkStateCallback == null) {
                NetworkListener networkListener = new NetworkListener();
                networkListener.transport = 16;
                networkListener.connected = false;
                networkListener.listener = baseClientListener;
                baseClient.networkStateCallback = networkListener;
            }
            // Paired with unregisterNetworkCallback in onServiceDisconnected, which is the only
            // place this registration is undone.
            connectivityManager.registerDefaultNetworkCallback(baseClient.networkStateCallback);
            // Cleared before dispatch so that a later connection does not replay the same request
            // again. A replay that finds no binder stores the type again.
            String pendingType = baseClient.requestType;
            baseClient.requestType = null;
            int requestIndex;
            // A connection with no pending request falls through to the invalid-type branch.
            switch (pendingType == null ? "" : pendingType) {
                case "registerUserShadowDataProviderProxy":
                    requestIndex = 0;
                    break;
                case "registerBehaviorDataProviderProxy":
                    requestIndex = 1;
                    break;
                case "requestData":
                    requestIndex = 2;
                    break;
                default:
                    requestIndex = -1;
                    break;
            }
            // Example: requestData called before any bind stores requestData here, giving index 2.
            // The stored param, header, extra and callback then go back through requestData, which
            // now finds metaManager set and calls the service.
            switch (requestIndex) {
                case 0: {
                    String param = baseClient.pendingParam;
                    IUserShadowProviderCallback iUserShadowProviderCallback = baseClient.pendingShadowCallback;
                    Log.d("[MetaManagerSDK]:BaseClient", "registerUserShadowDataProviderProxy");
                    // On failure, checkPreConditions has already dispatched 1004 or 1005 to
                    // resultCallback; the shadow provider callback itself is told nothing.
                    if (!baseClient.checkPreConditions()) {
                        return;
                    }
                    if (baseClient.metaManager == null) {
                        Log.d("[MetaManagerSDK]:BaseClient", "iMetaManager is null.");
                        baseClient.requestType = "registerUserShadowDataProviderProxy";
                        baseClient.pendingParam = param;
                        baseClient.pendingShadowCallback = iUserShadowProviderCallback;
                        baseClient.connectToMetaManager();
                        return;
                    }
                    try {
                        baseClient.metaManager.registerUserShadowDataProviderProxy(param, iUserShadowProviderCallback);
                        return;
                    } catch (Exception unused) {
                        Log.e("[MetaManagerSDK]:BaseClient", "registerUserShadowDataProviderProxy: Exception");
                        return;
                    }
                }
                case 1:
                    // Replays through the public method, so the strengthen check runs again on the
                    // stored arguments before the remote call.
                    baseClient.registerBehaviorDataProvider(baseClient.pendingParam, baseClient.pendingBehaviourCallback);
                    return;
                case 2:
                    baseClient.requestData(baseClient.pendingParam, baseClient.pendingHeader, baseClient.pendingExtra, baseClient.pendingCallback);
                    return;
                default:
                    Log.e("[MetaManagerSDK]:BaseClient", "MMRequestType invalid.");
                    return;
            }
        }

        // Called when the service process goes away while the binding is kept. It drops
        // metaManager and unregisters the network listener, then forgets it so the next connect
        // builds a new one.
        public final void onServiceDisconnected(ComponentName componentName) {
            Log.e("[MetaManagerSDK]:BaseClient", "AIDL onServiceDisconnected");
            BaseClient baseClient = BaseClient.this;
            baseClient.metaManager = null;
            if (baseClient.networkStateCallback != null) {
                ((ConnectivityManager) baseClient.context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(baseClient.networkStateCallback);
            }
            baseClient.networkStateCallback = null;
        }
    };

    public BaseClient(Context context, String clientFlag, UserBehaviorConsumer userBehaviorConsumer) {
        this.context = context;
        this.clientFlag = clientFlag;
        this.resultCallback = userBehaviorConsumer;
    }

    /**
     * Reads the global setting key_settings_strengthen_service_onet, defaulting to -1 when absent.
     * Only 0 and 1 are kept, so any other stored value counts as -1. The result is true only for
     * 1, and a null context also gives false.
     */
    public final boolean isStrengthenEnabled() {
        int status = -1;
        Context context = this.context;
        if (context != null) {
            int state = ProvidersUris.GlobalSettingsUris.getInt(context.getContentResolver(), "key_settings_strengthen_service_onet", -1);
            if (state == 0 || state == 1) {
                status = state;
            }
        }
        LogUtils2.log("mONetStrengthenState status :", status, "[MetaManagerSDK]:BaseClient");
        return 1 == status;
    }

    /**
     * Checks the network first, then the strengthen setting, and stops at the first failure. It
     * reports 1004 for no validated network, or 1005 for the setting off, to resultCallback when
     * present. Example: a validated network with the setting at 0 dispatches 1005 and returns
     * false.
     */
    public final boolean checkPreConditions() {
        Log.i("[MetaManagerSDK]:BaseClient", "checkPreConditions");
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null capabilities object, as when there is no active network, is treated as offline by
        // the next line.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // 16 is NetworkCapabilities.NET_CAPABILITY_VALIDATED
        boolean isNetWorkConnected = networkCapabilities != null && networkCapabilities.hasCapability(16);
        Log.d("[MetaManager]:NetworkUtil", "isNetWorkConnected: isOnline " + isNetWorkConnected);
        UserBehaviorConsumer userBehaviorConsumer = this.resultCallback;
        if (!isNetWorkConnected) {
            Log.e("[MetaManagerSDK]:BaseClient", "Network is unavailable.");
            if (userBehaviorConsumer != null) {
                userBehaviorConsumer.dispatchStatusChanged(1004);
            }
            return false;
        } else if (!isStrengthenEnabled()) {
            Log.e("[MetaManagerSDK]:BaseClient", "ONetStrengthenState switch is closed.");
            if (userBehaviorConsumer != null) {
                userBehaviorConsumer.dispatchStatusChanged(1005);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE to a fixed component, so the service is created if needed. The
     * binder arrives later in serviceConnection's onServiceConnected; bindService's boolean result
     * is only logged.
     */
    public final void connectToMetaManager() {
        Log.d("[MetaManagerSDK]:BaseClient", "connectToMetaManager");
        Context context = this.context;
        if (context == null) {
            Log.e("[MetaManagerSDK]:BaseClient", "connectToMetaManager mContext null");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.onet", "com.oplus.onet.mm.service.MetaManagerService"));
        String flag = this.clientFlag;
        if ("serviceClient".equals(flag)) {
            intent.setAction("com.oplus.ums.action.AIDLAction");
        } else if ("intentClient".equals(flag) || "dataProviderClient".equals(flag)) {
            intent.setAction("com.oplus.metis.action.AIDLAction");
        } else {
            Log.e("[MetaManagerSDK]:BaseClient", "clientFlag may invalid. use metis for default.");
            intent.setAction("com.oplus.metis.action.AIDLAction");
        }
        Log.d("[MetaManagerSDK]:BaseClient", "isBind:" + context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE));
    }

    /**
     * Unlike requestData, this checks only the strengthen setting, not the network. With the
     * setting off, it dispatches 1005 and drops the request without storing it. An exception from
     * the remote call is logged only, so the provider callback hears nothing of it.
     */
    public final void registerBehaviorDataProvider(String requestParam, IUserBehavioProviderCallback iUserBehavioProviderCallback) {
        Log.d("[MetaManagerSDK]:BaseClient", "registerBehaviorDataProviderProxy");
        if (!isStrengthenEnabled()) {
            Log.e("[MetaManagerSDK]:BaseClient", "ONetStrengthenState switch is closed.");
            UserBehaviorConsumer userBehaviorConsumer = this.resultCallback;
            if (userBehaviorConsumer != null) {
                userBehaviorConsumer.dispatchStatusChanged(1005);
                return;
            }
            return;
        } else if (this.metaManager == null) {
            Log.d("[MetaManagerSDK]:BaseClient", "iMetaManager is null.");
            this.requestType = "registerBehaviorDataProviderProxy";
            this.pendingParam = requestParam;
            this.pendingBehaviourCallback = iUserBehavioProviderCallback;
            connectToMetaManager();
            return;
        } else {
            try {
                this.metaManager.registeBehaviorDataProviderProxy(requestParam, iUserBehavioProviderCallback);
            } catch (Exception unused) {
                Log.e("[MetaManagerSDK]:BaseClient", "registerBehaviorDataProviderProxy: Exception");
            }
        }
    }

    /**
     * Has three outcomes. If preconditions fail, the callback gets error 1006 at once. If there is
     * no binder yet, the call is stored and a bind started. Otherwise the call goes to the service
     * with a stub that parses the reply. On the error paths here, only VoidCallback and
     * ResultCallback are told; a CompleteCallback or null callback gets nothing.
     */
    public final void requestData(String requestParam, MMHeader mMHeader, String extra, BaseCallback callback) {
        Log.d("[MetaManagerSDK]:BaseClient", "requestData: " + requestParam);
        String tag = "[MetaManagerSDK]:BaseClient";
        if (!checkPreConditions()) {
            if (callback == null) {
                Log.e(tag, "requestData metaManagerCallback null");
                return;
            }
            ErrorCode errorCode = new ErrorCode(1006, "network or onet strengthen switch close");
            if (callback instanceof VoidCallback) {
                ((VoidCallback) callback).onFailed(errorCode);
            } else if (callback instanceof ResultCallback) {
                ((ResultCallback) callback).onFailed(errorCode);
            }
        } else if (this.metaManager == null) {
            Log.d(tag, "iMetaManager is empty.");
            this.requestType = "requestData";
            this.pendingParam = requestParam;
            this.pendingHeader = mMHeader;
            this.pendingExtra = extra;
            this.pendingCallback = callback;
            connectToMetaManager();
        } else {
            try {
                // Runs on a Binder thread when the service replies. It expects JSON with an int
                // code and a string message. Code 200 means success; any other code, including 0
                // when the key is missing, becomes an ErrorCode carrying that code and message.
                IMMRequestCallBack.Stub requestCallBack = new IMMRequestCallBack.Stub() {
                    public final void onResponse(String response) throws RemoteException {
                        String requestName = requestParam;
                        Log.d("[MetaManagerSDK]:BaseClient", "handleResponse: " + requestName);
                        BaseCallback baseCallback = callback;
                        String exceptionText = " handleResponse Exception: ";
                        if (baseCallback instanceof VoidCallback) {
                            String callbackType = "MMCallbackWithSuccessFail";
                            Log.d("[MetaManagerSDK]:BaseClient", "callback type: " + callbackType);
                            VoidCallback voidCallback = (VoidCallback) baseCallback;
                            try {
                                if (response == null) {
                                    Log.e("[MetaManagerSDK]:BaseClient", "handleResponse response null");
                                    voidCallback.onFailed(new ErrorCode(100001, "mesh response null"));
                                    return;
                                }
                                JSONObject jSONObject = new JSONObject(response);
                                int optInt = jSONObject.optInt("code");
                                String optString = jSONObject.optString("message");
                                // Example: code 404 with message x gives onFailed(ErrorCode(404,
                                // x)). Text that is not JSON throws and is only logged, so a
                                // VoidCallback then receives no call at all.
                                if (optInt == 200) {
                                    voidCallback.onSuccess();
                                } else {
                                    voidCallback.onFailed(new ErrorCode(optInt, optString));
                                }
                            } catch (Exception e) {
                                Log.e("[MetaManagerSDK]:BaseClient", requestName + exceptionText + e);
                            }
                        } else if (baseCallback instanceof ResultCallback) {
                            Log.d("[MetaManagerSDK]:BaseClient", "callback type: MMCallbackWithSuccessFailData");
                            ResultCallback resultCallback = (ResultCallback) baseCallback;
                            try {
                                if (response == null) {
                                    Log.e("[MetaManagerSDK]:BaseClient", "handleResponse response null");
                                    resultCallback.onFailed(new ErrorCode(100001, "mesh response null"));
                                    return;
                                }
                                JSONObject jSONObject2 = new JSONObject(response);
                                int optInt2 = jSONObject2.optInt("code");
                                String optString2 = jSONObject2.optString("message");
                                if (optInt2 == 200) {
                                    // opt returns the raw value. A JSON object or array becomes
                                    // text again through toString, and Gson parses that text into
                                    // the callback's declared type.
                                    Object opt = jSONObject2.opt("data");
                                    Gson gson = new Gson();
                                    // The result type comes from the callback class's first
                                    // generic interface, so it must directly implement
                                    // ResultCallback with a concrete type argument; otherwise the
                                    // cast or index throws and is reported as a failure.
                                    Type type = ((ParameterizedType) resultCallback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                                    Log.d("[MetaManagerSDK]:BaseClient", "responseJson responseType:" + type);
                                    // When the data key is missing, opt returns null and toString
                                    // throws, which is caught and reported as a failure.
                                    resultCallback.onSuccess(gson.fromJson(opt.toString(), type));
                                } else {
                                    resultCallback.onFailed(new ErrorCode(optInt2, optString2));
                                }
                            } catch (Exception e2) {
                                Log.e("[MetaManagerSDK]:BaseClient", requestName + exceptionText + e2);
                                resultCallback.onFailed(new ErrorCode(100001, "mesh response invalid"));
                            }
                        } else if (baseCallback instanceof CompleteCallback) {
                            Log.d("[MetaManagerSDK]:BaseClient", "callback type: MMCallbackWithData");
                            // The reply is parsed into the declared type, and onComplete, which
                            // takes no data, runs only when that parse succeeds. A parse or
                            // reflection failure is logged and onComplete is not called.
                            CompleteCallback completeCallback = (CompleteCallback) baseCallback;
                            try {
                                Gson gson2 = new Gson();
                                Type type2 = ((ParameterizedType) completeCallback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                                Log.d("[MetaManagerSDK]:BaseClient", "responseJson responseType:" + type2);
                                gson2.fromJson(response, type2);
                                completeCallback.onComplete();
                            } catch (Exception e3) {
                                Log.e("[MetaManagerSDK]:BaseClient", requestName + exceptionText + e3);
                            }
                        } else {
                            Log.e("[MetaManagerSDK]:BaseClient", "MetaManagerCallback invalid");
                        }
                    }
                };
                // The remote call can throw, for example DeadObjectException if the service died
                // after the null check. That failure reaches VoidCallback and ResultCallback as
                // error 100001.
                this.metaManager.requestData(requestParam, mMHeader, extra, requestCallBack);
            } catch (Exception unused) {
                Log.e(tag, "requestData: " + requestParam + " Exception");
                if (callback instanceof VoidCallback) {
                    ((VoidCallback) callback).onFailed(new ErrorCode(100001, "mesh response null"));
                } else if (callback instanceof ResultCallback) {
                    ((ResultCallback) callback).onFailed(new ErrorCode(100001, "mesh response null"));
                }
            }
        }
    }
}
