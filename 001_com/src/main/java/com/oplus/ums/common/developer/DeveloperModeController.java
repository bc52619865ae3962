/*
 * Contract to enable, disable or toggle a mode, and to record card updates and card events.
 */
package com.oplus.ums.common.developer;

public interface DeveloperModeController {
    void disable();

    void enable();

    void toggle();

    void recordCardUpdate();

    void recordCardEvent();
}
