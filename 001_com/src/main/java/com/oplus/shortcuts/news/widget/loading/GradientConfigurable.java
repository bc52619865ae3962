/*
 * Contract for objects that are set up from a GradientConfig and then updated with a float
 * progress.
 */
package com.oplus.shortcuts.news.widget.loading;

import org.jetbrains.annotations.NotNull;

public interface GradientConfigurable {
    void initWithGradientConfig(@NotNull GradientConfig gradientConfig);

    void updateGradient(float progress);
}
