/*
 * ConstraintLayout subclass built with a null Context, holding a DEFAULT_VALUE constant set to 0
 * in a static block.
 */
package app.ui;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class StripConstraintLayout extends ConstraintLayout {

    // ============
    // == 常量定义 ==
    // ============

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    protected StripConstraintLayout() {
        super(null);
    }
}
