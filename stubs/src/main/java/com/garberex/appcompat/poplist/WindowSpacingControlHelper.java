// Stand-in for the vendor UI library's popup spacing helper, which can't be had: the spacing (px) that a
// popup keeps from each kind of anchor view.
package com.garberex.appcompat.poplist;

import java.util.EnumMap;
import java.util.Map;

public class WindowSpacingControlHelper {
    public enum AnchorViewTypeEnum {
        TOP,
        BOTTOM
    }

    public final Map<AnchorViewTypeEnum, Integer> spacingMap = new EnumMap<>(AnchorViewTypeEnum.class);
}
