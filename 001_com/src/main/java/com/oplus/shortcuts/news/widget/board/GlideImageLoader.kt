/*
 * Loads news images with Glide: loadImage fetches the URL as a drawable into the given ImageView,
 * and shows the same placeholder drawable both while loading and when loading fails.
 */
package com.oplus.shortcuts.news.widget.board

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import com.oplus.pantanal.ums.R

import com.oplus.shortcuts.news.lab.ImageLoader

internal class GlideImageLoader(private val context: Context) : ImageLoader {
    override fun loadImage(target: ImageView, url: String) {
        Glide.with(context)
            .asDrawable()
            .load(url)
            .placeholder(R.drawable.ai_news_placeholder)
            .error(R.drawable.ai_news_placeholder)
            .into(target)
    }
}
