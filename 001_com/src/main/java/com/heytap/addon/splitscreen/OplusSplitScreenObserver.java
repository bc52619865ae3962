/*
 * Callback that receives a split-screen state string and an extra Bundle, relayed by
 * OplusSplitScreenManager.
 */
package com.heytap.addon.splitscreen;

import android.os.Bundle;
import android.os.RemoteException;

public interface OplusSplitScreenObserver{
  void onStateChanged(String paramString, Bundle paramBundle) throws RemoteException;
}
