// Stand-in for the vendor account SDK's broadcast receiver base, which can't be had: it takes the
// account broadcasts and leaves their handling to the subclass.
package com.heytap.usercenter.accountsdk.utils.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserCenterOperateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
