// Stand-in for the vendor OS's long-screenshot controller, which only the vendor's devices have: it asks its view for the long-screenshot info.
package com.color.screenshot;

public class ColorLongshotCustomController {
    private final ColorLongshotViewBase mView;

    public ColorLongshotCustomController(ColorLongshotViewBase view, String name) {
        mView = view;
    }

    public boolean findInfo(ColorLongshotViewInfo info) {
        if (!mView.isLongshotVisibleToUser() || !mView.canLongScroll()) {
            return false;
        }
        return mView.findViewsLongshotInfo(info) && !info.isUnsupported();
    }

    public void onLongScroll() {
    }
}
