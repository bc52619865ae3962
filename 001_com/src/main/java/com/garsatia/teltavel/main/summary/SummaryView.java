/*
 * Summary view contract adding drawing onto a canvas, line width measurement, window attach and
 * detach hooks, and setters for background listener, span click callback and configuration.
 */
package com.garsatia.teltavel.main.summary;

import android.graphics.Canvas;

import app.pageconfig.SummaryConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SummaryView extends SummaryAnimatable {

   void drawSummary(@NotNull Canvas canvas);

   float getMaxLineWidth();

   void onAttachedToWindow();

   void onDetachedFromWindow();

   void setBackgroundListener(@Nullable BackgroundListener backgroundListener);

   void setSpanClickCallback(@Nullable AnimatedTextSpan.AttributeCallback attributeCallback);

   void setSummaryConfig(@Nullable SummaryConfig summaryConfig);
}
