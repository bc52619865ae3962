// Stand-in for the vendor OS's long-screenshot controller, which only the vendor's devices have: it asks its view for the long-screenshot info.
package com.oplus.screenshot;

public class OplusLongshotCustomController {
    private final OplusLongshotViewBase mView;

    public OplusLongshotCustomController(OplusLongshotViewBase view, String name) {
        mView = view;
    }

    public boolean findInfo(OplusLongshotViewInfo info) {
        if (!mView.isLongshotVisibleToUser() || !mView.canLongScroll()) {
            return false;
        }
        return mView.findViewsLongshotInfo(info) && !info.isUnsupported();
    }

    public void onLongScroll() {
    }
}
