// Stand-in for the vendor OS's long-screenshot view interface, which only the vendor's devices have: what a view tells the long-screenshot service.
package com.color.screenshot;

import android.content.Context;

public interface ColorLongshotViewBase {
    boolean canLongScroll();

    int computeLongScrollExtent();

    int computeLongScrollOffset();

    int computeLongScrollRange();

    boolean findViewsLongshotInfo(ColorLongshotViewInfo info);

    Context getContext();

    boolean isLongshotVisibleToUser();
}
