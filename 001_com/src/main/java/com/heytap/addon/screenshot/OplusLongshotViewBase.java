/*
 * Defines the view contract that the long-screenshot code needs: scroll extent, offset and range,
 * visibility, context and info lookup. It also holds two nested adapters that present any
 * implementation as a platform view base. OplusLongshotViewBaseR implements the oplus platform
 * interface and OplusLongshotViewBaseQ implements the color one. Both forward every call unchanged
 * to the wrapped view. The one call that carries a platform info object first wraps it in a new
 * OplusLongshotViewInfo, so implementers only ever see this package's type.
 */
package com.heytap.addon.screenshot;

import android.content.Context;

import com.color.screenshot.ColorLongshotViewBase;
import com.color.screenshot.ColorLongshotViewInfo;

public interface OplusLongshotViewBase {
    boolean canLongScroll();

    int computeLongScrollExtent();

    int computeLongScrollOffset();

    int computeLongScrollRange();

    boolean findViewsLongshotInfo(OplusLongshotViewInfo info);

    Context getContext();

    boolean isLongshotVisibleToUser();

    /**
     * OplusLongshotCustomController builds this adapter when the version check passes; it holds
     * the caller's view and delegates each method to it.
     */
    class OplusLongshotViewBaseR implements com.oplus.screenshot.OplusLongshotViewBase {
        OplusLongshotViewBase oplusLongshotViewBaseR;

        public OplusLongshotViewBaseR(OplusLongshotViewBase oplusLongshotViewBaseR) {
            this.oplusLongshotViewBaseR = oplusLongshotViewBaseR;
        }

        @Override
        public boolean canLongScroll() {
            return oplusLongshotViewBaseR.canLongScroll();
        }

        @Override
        public int computeLongScrollExtent() {
            return oplusLongshotViewBaseR.computeLongScrollExtent();
        }

        @Override
        public int computeLongScrollOffset() {
            return oplusLongshotViewBaseR.computeLongScrollOffset();
        }

        @Override
        public int computeLongScrollRange() {
            return oplusLongshotViewBaseR.computeLongScrollRange();
        }

        /**
         * The wrapper stores a reference to the platform's own info object rather than a copy, so
         * whatever the view sets through it lands in the object the platform passed in.
         */
        @Override
        public boolean findViewsLongshotInfo(com.oplus.screenshot.OplusLongshotViewInfo info) {
            return oplusLongshotViewBaseR.findViewsLongshotInfo(new OplusLongshotViewInfo(info));
        }

        @Override
        public Context getContext() {
            return oplusLongshotViewBaseR.getContext();
        }

        @Override
        public boolean isLongshotVisibleToUser() {
            return oplusLongshotViewBaseR.isLongshotVisibleToUser();
        }
    }

    /**
     * Counterpart for the color platform interface, built by OplusLongshotCustomController when
     * the version check fails.
     */
    class OplusLongshotViewBaseQ implements ColorLongshotViewBase {
        OplusLongshotViewBase oplusLongshotViewBaseQ;

        public OplusLongshotViewBaseQ(OplusLongshotViewBase oplusLongshotViewBaseQ) {
            this.oplusLongshotViewBaseQ = oplusLongshotViewBaseQ;
        }

        @Override
        public boolean canLongScroll() {
            return oplusLongshotViewBaseQ.canLongScroll();
        }

        @Override
        public int computeLongScrollExtent() {
            return oplusLongshotViewBaseQ.computeLongScrollExtent();
        }

        @Override
        public int computeLongScrollOffset() {
            return oplusLongshotViewBaseQ.computeLongScrollOffset();
        }

        @Override
        public int computeLongScrollRange() {
            return oplusLongshotViewBaseQ.computeLongScrollRange();
        }

        @Override
        public boolean findViewsLongshotInfo(ColorLongshotViewInfo info) {
            return oplusLongshotViewBaseQ.findViewsLongshotInfo(new OplusLongshotViewInfo(info));
        }

        @Override
        public Context getContext() {
            return oplusLongshotViewBaseQ.getContext();
        }

        @Override
        public boolean isLongshotVisibleToUser() {
            return oplusLongshotViewBaseQ.isLongshotVisibleToUser();
        }
    }
}
