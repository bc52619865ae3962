/*
 * Wraps one of two platform long-screenshot controllers and forwards findInfo and onLongScroll to
 * it. The constructor picks the controller once, using VersionUtils.greaterOrEqualsToR(). The
 * caller's view is adapted through the R or Q inner class of OplusLongshotViewBase. The info
 * object is unwrapped to the matching platform type. Only the chosen field is set, so each method
 * repeats the version check to reach it.
 */
package com.heytap.addon.screenshot;

import com.color.screenshot.ColorLongshotCustomController;
import com.heytap.addon.utils.VersionUtils;

public class OplusLongshotCustomController {
    /**
     * Stays null whenever the version check passes, since the constructor assigns only one of the
     * two fields.
     */
    private ColorLongshotCustomController colorLongshotCustomController;

    private com.oplus.screenshot.OplusLongshotCustomController oplusLongshotCustomController;

    public OplusLongshotCustomController(OplusLongshotViewBase viewBase, String name) {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotCustomController = new com.oplus.screenshot.OplusLongshotCustomController(
                    new OplusLongshotViewBase.OplusLongshotViewBaseR(viewBase), name);
        } else {
            colorLongshotCustomController = new ColorLongshotCustomController(
                    new OplusLongshotViewBase.OplusLongshotViewBaseQ(viewBase), name);
        }
    }

    public boolean findInfo(OplusLongshotViewInfo info) {
        boolean mLongshotSupported = false;
        if (VersionUtils.greaterOrEqualsToR()) {
            mLongshotSupported = oplusLongshotCustomController
                    .findInfo(info.getOplusLongshotViewInfo());
        } else {
            mLongshotSupported = colorLongshotCustomController
                    .findInfo(info.getColorLongshotViewInfo());
        }
        return mLongshotSupported;
    }

    public void onLongScroll() {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotCustomController.onLongScroll();
        } else {
            colorLongshotCustomController.onLongScroll();
        }
    }
}
