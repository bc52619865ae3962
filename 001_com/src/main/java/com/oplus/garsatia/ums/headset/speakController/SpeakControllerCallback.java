/*
 * Reports how speak controller setup ended: either an error or ready.
 */
package com.oplus.garsatia.ums.headset.speakController;

public interface SpeakControllerCallback {
    void onError();

    void onReady();
}
