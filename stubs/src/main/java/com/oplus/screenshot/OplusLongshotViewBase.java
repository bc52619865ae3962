// Stand-in for the vendor OS's long-screenshot view interface, which only the vendor's devices have: what a view tells the long-screenshot service.
package com.oplus.screenshot;

import android.content.Context;

public interface OplusLongshotViewBase {
    boolean canLongScroll();

    int computeLongScrollExtent();

    int computeLongScrollOffset();

    int computeLongScrollRange();

    boolean findViewsLongshotInfo(OplusLongshotViewInfo info);

    Context getContext();

    boolean isLongshotVisibleToUser();
}
