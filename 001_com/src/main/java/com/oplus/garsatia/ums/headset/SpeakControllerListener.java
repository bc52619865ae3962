/*
 * Receives the speak controller's setup result and reports it to the HeadsetService. It sets the
 * service's initialized flag and posts messages to the service handler, so follow-up work runs on
 * that handler's thread. An instance with isRetry false may schedule one retry on error.
 */
package com.oplus.garsatia.ums.headset;

import com.oplus.garsatia.ums.headset.speakController.SpeakControllerCallback;

import com.oplus.ums.common.logger.LogUtils2;

public final class SpeakControllerListener implements SpeakControllerCallback {
    /**
     * When true, this listener belongs to the retry attempt, and a further error only logs and
     * stops.
     */
    public final boolean isRetry;
    public final HeadsetService service;

    public SpeakControllerListener(HeadsetService headsetService, boolean isRetry) {
        this.service = headsetService;
        this.isRetry = isRetry;
    }

    @Override // com.oplus.garsatia.ums.headset.speakController.SpeakControllerCallback
    public final void onError() {
        // The flag is cleared before any retry is scheduled, so the service treats the controller
        // as not ready while the retry is pending.
        this.service.initialized = false;
        LogUtils2.LogFacade.errorPrefixed("HeadsetService", "initSpeakController onError");
        if (this.isRetry) {
            LogUtils2.LogFacade.errorPrefixed("HeadsetService", "initSpeakController isRetry init onError again, return");
        } else {
            // retry the initialization once after a delay
            // Posts message 1002 after 2000 ms; the retry listener has isRetry true, so at most
            // one retry follows.
            this.service.handler.sendEmptyMessageDelayed(HeadsetService.MSG_RETRY_INIT_SPEAK, 2000L);
        }
    }

    @Override // com.oplus.garsatia.ums.headset.speakController.SpeakControllerCallback
    public final void onReady() {
        HeadsetService headsetService = this.service;
        headsetService.initialized = true;
        // Posted without delay. The flag is set first, so the handler already sees initialized as
        // true when it receives the message.
        headsetService.handler.sendEmptyMessage(HeadsetService.MSG_SPEAK_READY);
    }
}
