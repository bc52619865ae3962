/*
 * Receives result callbacks from the push SDK through ICallBackResultService and only logs them
 * under the tag OPushInitializer. It keeps no state and takes no further action.
 */
package com.oplus.ums.common.opush;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.oplus.ums.common.logger.LogUtils2;

public final class OPushCallback implements ICallBackResultService {
    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public final void onError(int code, String str) {
        LogUtils2.e("OPushInitializer", "initOPush onError code:" + code + ",msg:" + str);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public final void onGetNotificationStatus(int responseCode, int status) {
        LogUtils2.d("OPushInitializer", "initOPush onGetNotificationStatus responseCode:" + responseCode + ",status:" + status);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public final void onGetPushStatus(int responseCode, int status) {
        LogUtils2.d("OPushInitializer", "initOPush onGetPushStatus responseCode:" + responseCode + ",status:" + status);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public final void onRegister(int responseCode, String str) {
        // The string argument is logged as the registration ID that the push service returned.
        LogUtils2.d("OPushInitializer", "initOPush onRegister responseCode:" + responseCode + ",registerID:" + str);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public final void onSetPushTime(int responseCode, String str) {
        LogUtils2.d("OPushInitializer", "initOPush onSetPushTime responseCode:" + responseCode + ",pushTime:" + str);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public final void onUnRegister(int responseCode) {
        LogUtils2.d("OPushInitializer", "initOPush onUnRegister responseCode:" + responseCode);
    }
}
