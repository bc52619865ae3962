package com.oplus.shortcuts.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Cover images of the news player: drawn from resources or text, or fetched through Glide. */
object ImageUtils {
    @JvmStatic
    fun getBitmapFromVectorDrawable(context: Context, resId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 1
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** A [size] by [size] square showing the first character of [text]. */
    @JvmStatic
    fun createTextBitmap(size: Int, text: String): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(0x3D, 0x6F, 0xD9))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.5f
            textAlign = Paint.Align.CENTER
        }
        val baseline = size / 2f - (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(text.take(1), size / 2f, baseline, paint)
        return bitmap
    }

    /** The image of [url] when Glide has it cached, else null. Blocks: not for the main thread. */
    @JvmStatic
    fun getBitmapFromGlideCache(context: Context, url: String): Bitmap? = try {
        Glide.with(context.applicationContext).asBitmap().load(url).onlyRetrieveFromCache(true).submit().get()
    } catch (e: Exception) {
        null
    }

    /** Fetches the image of [url] and hands it to [callback], or null when it fails. */
    @JvmStatic
    fun loadImage(context: Context, url: String, callback: (Bitmap?) -> Unit) {
        Glide.with(context.applicationContext).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(resource)

            override fun onLoadFailed(errorDrawable: Drawable?) = callback(null)

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }
}
