// Stand-in for the vendor UI library's list that keeps its content to a share of wide screens, which can't be
// had: the vendor UI library's plain list (COUIRecyclerView's stand-in) at full width.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the list stands in an embedded (parent-child) window: at full width it is laid out alike. */
    public void setIsParentChildHierarchy(boolean parentChildHierarchy) {
    }
}
