package com.heytap.addon.app;

import android.content.Context;

import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;
import com.color.app.ColorAppSwitchManager;
import com.heytap.addon.utils.VersionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class allows you to monitor app switching. Registered observers are wrapped and handed to
 * the platform app switch manager, together with an optional config that states which apps or
 * activities you're interested in.
 * @see OplusAppSwitchConfig
 * @see OplusAppSwitchManager.OnAppSwitchObserver
 */
public class OplusAppSwitchManager {

    /**
     * On versions before R, INTENT_OPLUS_APP_SWITCH and OPLUS_APP_SWITCH_SAFE_PERMISSIONS are
     * never assigned and stay null.
     */
    public static int APP_SWITCH_VERSION;
    public static String INTENT_OPLUS_APP_SWITCH;
    public static String OPLUS_APP_SWITCH_SAFE_PERMISSIONS;
    public static String EXTRA_NOTIFY_TYPE;
    public static int NOTIFY_TYPE_APP_ENTER;
    public static int NOTIFY_TYPE_APP_EXIT;
    public static int NOTIFY_TYPE_ACTIVITY_ENTER;
    public static int NOTIFY_TYPE_ACTIVITY_EXIT;
    public static String EXTRA_SWITCH_INFO;

    static {
        if (VersionUtils.greaterOrEqualsToR()) {
            APP_SWITCH_VERSION = com.oplus.app.OplusAppSwitchManager.APP_SWITCH_VERSION;
            INTENT_OPLUS_APP_SWITCH = "oppo.intent.action.APP_SWITCH";
            OPLUS_APP_SWITCH_SAFE_PERMISSIONS = "oppo.permission.OPPO_COMPONENT_SAFE";
            EXTRA_NOTIFY_TYPE = "extra_notify_type";
            NOTIFY_TYPE_APP_ENTER = 0x1;
            NOTIFY_TYPE_APP_EXIT = 0x2;
            NOTIFY_TYPE_ACTIVITY_ENTER = 0x3;
            NOTIFY_TYPE_ACTIVITY_EXIT = 0x4;
            // The key is spelled "extyra_switch_info" on both branches; changing it alone would
            // make it differ from whatever reads it.
            EXTRA_SWITCH_INFO = "extyra_switch_info";
        } else {
            APP_SWITCH_VERSION = ColorAppSwitchManager.APP_SWITCH_VERSION;
            EXTRA_NOTIFY_TYPE = "extra_notify_type";
            NOTIFY_TYPE_APP_ENTER = 0x1;
            NOTIFY_TYPE_APP_EXIT = 0x2;
            NOTIFY_TYPE_ACTIVITY_ENTER = 0x3;
            NOTIFY_TYPE_ACTIVITY_EXIT = 0x4;
            EXTRA_SWITCH_INFO = "extyra_switch_info";
        }
    }

    private OplusAppSwitchManager(com.oplus.app.OplusAppSwitchManager appSwitchManager) {
        mOplusAppSwitchManager = appSwitchManager;
    }

    private OplusAppSwitchManager(ColorAppSwitchManager appSwitchManager) {
        mAppSwitchManager = appSwitchManager;
    }

    private com.oplus.app.OplusAppSwitchManager mOplusAppSwitchManager;
    private ColorAppSwitchManager mAppSwitchManager;
    // Maps each caller observer to the platform observer wrapping it
    private Map<OplusAppSwitchManager.OnAppSwitchObserver, Object> mMap = new HashMap<>();

    /**
     * Double-checked lazy init under the class lock. Which platform manager is wrapped is fixed by
     * the version check on first call.
     */
    public static OplusAppSwitchManager getInstance() {
        if (sInstance == null) {
            synchronized (OplusAppSwitchManager.class) {
                if (sInstance == null) {
                    if (VersionUtils.greaterOrEqualsToR()) {
                        sInstance = new OplusAppSwitchManager(com.oplus.app.OplusAppSwitchManager.getInstance());
                    } else {
                        sInstance = new OplusAppSwitchManager(ColorAppSwitchManager.getInstance());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Volatile, so another thread that sees the reference also sees the constructor's write to the
     * manager field.
     */
    private static volatile OplusAppSwitchManager sInstance;

    public interface OnAppSwitchObserver {

        /**
         * Called when an activity is entered
         *
         * @param info the enter info
         */
        void onActivityEnter(OplusAppEnterInfo info);

        /**
         * Called when an activity is exited
         *
         * @param info the exit info
         */
        void onActivityExit(OplusAppExitInfo info);

        /**
         * Called when an app is entered
         *
         * @param info the enter info
         */
        void onAppEnter(OplusAppEnterInfo info);

        /**
         * Called when an app is exited
         *
         * @param info the exit info
         */
        void onAppExit(OplusAppExitInfo info);
    }

    /**
     * Registers observer and the resource which you're interested in
     *
     * @param context       context passed on to the platform manager
     * @param observer      method to be called while resource changed
     * @param switchConfig  Resource of interests compressed by OplusAppSwitchConfig
     * @return true if the observer has been successfully registered
     */
    public boolean registerAppSwitchObserver(Context context,
        OplusAppSwitchManager.OnAppSwitchObserver observer,
            OplusAppSwitchConfig switchConfig) {
        // A null observer is passed through as null with no wrapper and no map entry, so it can't
        // later be matched by unregister.
        if (VersionUtils.greaterOrEqualsToR()) {
            if (observer == null) {
                if (switchConfig == null) {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, null);
                } else {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, switchConfig.mOplusAppSwitchConfig);
                }
            } else {
                // The same caller observer reuses the wrapper made earlier. This keeps register
                // and unregister passing the platform the same object; a fresh wrapper would leave
                // the old registration in place.
                com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver ob = (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
                if (ob == null) {
                    ob = new com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver() {
                        @Override
                        public void onActivityEnter(com.oplus.app.OplusAppEnterInfo info) {
                            // Each callback wraps the platform info in a new add-on info object
                            // before handing it to the caller.
                            observer.onActivityEnter(new OplusAppEnterInfo(info));
                        }

                        @Override
                        public void onActivityExit(com.oplus.app.OplusAppExitInfo info) {
                            observer.onActivityExit(new OplusAppExitInfo(info));
                        }

                        @Override
                        public void onAppEnter(com.oplus.app.OplusAppEnterInfo info) {
                            observer.onAppEnter(new OplusAppEnterInfo(info));
                        }

                        @Override
                        public void onAppExit(com.oplus.app.OplusAppExitInfo info) {
                            observer.onAppExit(new OplusAppExitInfo(info));
                        }
                    };
                    mMap.put(observer, ob);
                }
                // The platform call runs even when the wrapper already existed, so registering
                // twice reaches the platform twice with one wrapper.
                if (switchConfig == null) {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, ob, null);
                } else {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, ob,
                            switchConfig.mOplusAppSwitchConfig);
                }
            }
        } else {
            if (observer == null) {
                if (switchConfig == null) {
                    return mAppSwitchManager.registerAppSwitchObserver(context, null, null);
                } else {
                    return mAppSwitchManager.registerAppSwitchObserver(context, null, switchConfig.mAppSwitchConfig);
                }
            } else {
                // Same as the R branch, but using the color manager and its observer and info
                // types.
                ColorAppSwitchManager.OnAppSwitchObserver ob = (ColorAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
                if (ob == null) {
                    ob = new ColorAppSwitchManager.OnAppSwitchObserver() {
                        @Override
                        public void onActivityEnter(ColorAppEnterInfo info) {
                            observer.onActivityEnter(new OplusAppEnterInfo(info));
                        }

                        @Override
                        public void onActivityExit(ColorAppExitInfo info) {
                            observer.onActivityExit(new OplusAppExitInfo(info));
                        }

                        @Override
                        public void onAppEnter(ColorAppEnterInfo info) {
                            observer.onAppEnter(new OplusAppEnterInfo(info));
                        }

                        @Override
                        public void onAppExit(ColorAppExitInfo info) {
                            observer.onAppExit(new OplusAppExitInfo(info));
                        }
                    };
                    mMap.put(observer, ob);
                }
                if (switchConfig == null) {
                    return mAppSwitchManager.registerAppSwitchObserver(context, ob, null);
                } else {
                    return mAppSwitchManager.registerAppSwitchObserver(context, ob,
                            switchConfig.mAppSwitchConfig);
                }
            }
        }
    }

    /**
     * Unregisters observer which was previously registered with
     * {@link #registerAppSwitchObserver(Context, OnAppSwitchObserver, OplusAppSwitchConfig)}
     *
     * @param context  context passed on to the platform manager
     * @param observer to be unregister
     *
     * @return true if the observer has been successfully unregistered
     */
    public boolean unregisterAppSwitchObserver(Context context,
            OplusAppSwitchManager.OnAppSwitchObserver observer) {
        if (VersionUtils.greaterOrEqualsToR()) {
            // An observer that was never registered gives a null wrapper, and the platform is then
            // asked to unregister null. The entry is removed before the platform call, so a false
            // result still drops the mapping.
            com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver ob = (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            mMap.remove(observer);
            return mOplusAppSwitchManager.unregisterAppSwitchObserver(context, ob);
        } else {
            ColorAppSwitchManager.OnAppSwitchObserver ob = (ColorAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            mMap.remove(observer);
            return mAppSwitchManager.unregisterAppSwitchObserver(context, ob);
        }
    }

}
