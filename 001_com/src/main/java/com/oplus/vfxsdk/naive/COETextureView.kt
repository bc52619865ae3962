/*
 * Transparent TextureView that drives a COEEngine: it handles its own SurfaceTexture callbacks,
 * wraps each texture in a Surface and passes that Surface with the view size to the engine. The
 * view owns both the engine and the Surface and releases them when detached. Reading engine always
 * yields an engine, creating one if none exists.
 */
package com.oplus.vfxsdk.naive

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView

open class COETextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs),
    TextureView.SurfaceTextureListener {
    private var currentEngine: COEEngine? = null

    var engine: COEEngine
        get() {
            if (currentEngine === null) {
                currentEngine = COEEngine(context.applicationContext)
            }
            return currentEngine!!
        }
        set(value) {
            currentEngine?.release()
            currentEngine = value
            if (surface !== null && value !== null)
                value.attachSurface(surface!!, width, height)
        }

    private var surface: Surface? = null

    init {
        isOpaque = false
        surfaceTextureListener = this
        // The setter runs while surface is still null, so nothing is attached until a texture
        // becomes available.
        engine = COEEngine(context.applicationContext)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (currentEngine === null)
            currentEngine = COEEngine(context.applicationContext)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentEngine?.release()
        currentEngine = null
        surface?.release()
        surface = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Releases the old wrapper first, so only one Surface is held at a time.
        this.surface?.release()
        this.surface = Surface(surface)
        currentEngine?.attachSurface(this.surface!!, width, height)
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture, width: Int, height: Int
    ) {
        this.surface?.release()
        this.surface = Surface(surface)
        currentEngine?.onSizeChanged(this.surface!!, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        currentEngine?.let {
            val s = this.surface!!
            Log.d("", "onSurfaceDestroyed $s")
            // Clears the engine's surface before the Surface is released; returning true lets
            // TextureView free the texture.
            it.rendererHost().surface = null
        }
        this.surface?.release()
        this.surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }
}
