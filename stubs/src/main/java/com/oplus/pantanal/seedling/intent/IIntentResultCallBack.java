// Stand-in for the host's seedling support SDK callback of an intent sent for a result, which can't be had: it is told the result of its intent.
package com.oplus.pantanal.seedling.intent;

public interface IIntentResultCallBack {

    void onResult(int resultCode, String action, int flag);
}
