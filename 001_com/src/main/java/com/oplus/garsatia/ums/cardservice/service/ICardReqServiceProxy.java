package com.oplus.garsatia.ums.cardservice.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * The card request service's work, which its service hands on: the binder that clients send
 * their requests to.
 */
public interface ICardReqServiceProxy {
    void onCreate();

    IBinder onBind(Intent intent);
}
