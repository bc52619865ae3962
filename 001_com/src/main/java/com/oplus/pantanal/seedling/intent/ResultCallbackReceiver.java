/*
 * Receives result broadcasts and passes each one, together with the callback registered for it, to
 * IntentManager for dispatch.
 */
package com.oplus.pantanal.seedling.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.pantanal.seedling.util.Logger;

import org.jetbrains.annotations.Nullable;

public final class ResultCallbackReceiver extends BroadcastReceiver {
    public final IntentManager intentManager;

    public ResultCallbackReceiver(IntentManager manager) {
        this.intentManager = manager;
    }

    @Override
    public final void onReceive(@Nullable Context context, @Nullable Intent intent) {
        Logger logger = Logger.INSTANCE;
        logger.d("SEEDLING_SUPPORT_SDK(4000006)", "onReceive: " + intent);
        if (intent != null) {
            // Missing extras default to 0, so an intent without a timestamp is looked up under the
            // key built from 0 and its action.
            Long timestamp = intent.getLongExtra("timestamp", 0L);
            int flag = intent.getIntExtra("flag", 0);
            String action = intent.getAction();

            IntentManager intentManager = this.intentManager;
            // Throws if the receiver was built with a null manager, so dispatch never runs without
            // one.
            intentManager.getClass();
            String actionKey = IntentManager.getCallbackKey(timestamp, action);

            // Callbacks are held in a static map on IntentManager; null here means nothing is
            // registered under this key, and dispatchResult receives that null.
            IIntentResultCallBack callback = IntentManager.callbacks.getOrDefault(actionKey, null);
            // This is the result code currently set on the broadcast, which earlier receivers of
            // an ordered broadcast may have changed.
            int resultCode = getResultCode();
            logger.i("SEEDLING_SUPPORT_SDK(4000006)", "createResultCallBackBroadCastReceiver,call back to user.action=" + intent.getAction() + ",flag=" + flag);

            IntentManager.dispatchResult(intentManager, resultCode, actionKey,callback, intent.getAction(), flag, timestamp);
        }
    }
}
