/*
 * Holds six attribute resource ids in a fixed order. A lookup by index depends on that position.
 */
package com.oplus.garsatia.ums.groupcard;

import com.oplus.pantanal.ums.R;

public final class GroupCardAttrs {
    public static final int[] attrIds = {R.attr.borderWidth, R.attr.contentScrollEnabled, R.attr.eGradientColor, R.attr.rotateAngle, R.attr.titleBar, R.attr.toolBar};
}
