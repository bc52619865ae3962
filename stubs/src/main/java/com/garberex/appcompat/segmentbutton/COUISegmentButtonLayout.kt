// Stand-in for the vendor UI library's segment button layout, which can't be had: only its segment item
// (a button and its place in the row), which the library's order comparator sorts.
package com.garberex.appcompat.segmentbutton

import android.view.View

class COUISegmentButtonLayout private constructor() {
    class SegmentItem(val view: View, val order: Int)
}
