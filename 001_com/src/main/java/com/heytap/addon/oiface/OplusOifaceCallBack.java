/*
 * Events an app receives from the game-performance service, delivered through OplusOiFaceManager's
 * stub after registerOifaceCallback; each method matches the stub method with the same arguments.
 */
package com.heytap.addon.oiface;

/**
 * @hide
 */

public interface OplusOifaceCallBack {
     void onEngineBoostINfo(String packageName, int status, int value);
     /**
      * The returned string goes back to the service as the stub's reply.
      */
     String onFBNotification(int frmae);
     String onGPANotification(String packageName);
     void onGameJitter(String packageName, int step);
     void onGameStatusChanged(String packageName, String status);
     void onHyperBoostInfo(String packageName, int status, int value);
     void onNetworkChanged(String packageName, int value);
     void onOifaceGeneralInfo(String packageName, int funcNum, int iData1, int iData2);
     void onSystemNotify(String message);
     void onTGPAInfo(String packageName, int status, int value);
     void onThermalStatusChanged(String tData);
}
