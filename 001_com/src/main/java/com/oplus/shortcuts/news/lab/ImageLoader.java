/*
 * Callback contract for showing the image found at a URL string in a given ImageView.
 */
package com.oplus.shortcuts.news.lab;

import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

public interface ImageLoader {
    void loadImage(@NotNull ImageView imageView, @NotNull String url);
}
