/*
 * Loads card images named by a resource string and hands them back as a Drawable or a Bitmap.
 * Bytes come first from the page data's image cache, keyed by resource plus engine density. On a
 * miss they are fetched on Dispatchers.IO, from the engine source for local paths or through the
 * host client or controller for remote ones. Bytes are decoded with AndroidSVG for ".svg" names
 * and with ImageDecoder for everything else. All callbacks, views and bitmap helper blocks share
 * one MainScope, and each public entry tries an alt resource once when the primary one fails.
 */
package app.image.loader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import app.card.CardController
import app.card.CardEngine
import app.card.IdRes
import app.card.Logger2 as Logger
import app.display.ImageUtil
import app.display.setStringTag
import com.caverock.androidsvg.SVG
import java.io.ByteArrayInputStream
import kotlin.math.max
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * Each instance is bound to one engine, and entrance plus loaderId only label its log lines.
 */
class ImageLoader(
    val engine: CardEngine,
    private val entrance: String,
    private val loaderId: Long
) {
    /**
     * Every callback and helper block is launched here so it runs on the main thread, after the IO
     * work in requestImage ends.
     */
    internal val scope = MainScope()
    internal val logTag: String
        get() = "imageLoader-${entrance}-${loaderId}"

    internal fun isRemoteUri(image: String) = image.startsWith("@") || image.startsWith("content://")

    /**
     * The check looks only at the suffix and is case-sensitive, so "a.SVG" goes through
     * ImageDecoder instead.
     */
    private fun isSvgUri(image: String) = image.endsWith(".svg")

    fun loadImage(
        view: ImageView?,
        imageRes: String,
        width: Int = 0,
        height: Int = 0,
        onFinish: ((filePath: String, drawable: Drawable) -> Unit)? = null,
        onFailed: ((filePath: String) -> Unit)? = null,
    ) {
        // The view is tagged with the raw resource, while requestBitmap tags with the
        // density-suffixed key.
        view.setStringTag(IdRes.TAG_KEY, imageRes)
        // The key concatenates resource and density, so one image is cached separately for each
        // density.
        val cacheData = engine.cardFrontend.pageData.getCachedImage(imageRes + engine.density)
        Logger.debug(logTag) { "load image:$imageRes; cacheData:${cacheData?.size}" }
        if (cacheData == null) {
            scope.launch {
                requestImage(
                    imageRes,
                    { _, data ->
                        val drawable = decodeDrawable(imageRes, data, width, height)
                        // onSuccess runs in the IO context, so the view update and callbacks hop
                        // back to the main scope.
                        scope.launch {
                            if (drawable == null) {
                                onFailed?.invoke(imageRes)
                            } else {
                                view?.setImageDrawable(drawable)
                                onFinish?.invoke(imageRes, drawable)
                            }
                        }
                    }
                ) {
                    scope.launch { onFailed?.invoke(imageRes) }
                }
            }
        } else {
            // On a cache hit the decode runs directly in the main-scope coroutine, with no switch
            // to IO.
            scope.launch {
                val drawable = decodeDrawable(imageRes, cacheData, width, height)
                if (drawable == null) {
                    onFailed?.invoke(imageRes)
                } else {
                    view?.setImageDrawable(drawable)
                    onFinish?.invoke(imageRes, drawable)
                }
            }
        }
    }

    fun loadImageWithFallback(
        view: ImageView,
        image: String?,
        alt: String?,
        width: Int,
        height: Int,
        onFinish: ((filePath: String, drawable: Drawable) -> Unit)?,
        onFailed: ((filePath: String) -> Unit)?,
    ) {
        // When image and alt are both null or empty, nothing loads and neither callback fires.
        if (!image.isNullOrEmpty()) {
            // If the primary image fails, loading retries with alt. When alt is null, the original
            // onFailed is called for the primary image.
            loadImage(view, image, width, height, onFinish) {
                if (alt != null) {
                    loadImage(view, alt, width, height, onFinish, onFailed)
                } else {
                    onFailed?.invoke(it)
                }
            }
        } else if (!alt.isNullOrEmpty()) {
            loadImage(view, alt, width, height, onFinish, onFailed)
        }
    }

    /**
     * This uses the same pipeline with a null view, so only the callbacks receive the drawable.
     */
    fun loadImageWithoutView(
        imageRes: String,
        width: Int,
        height: Int,
        onFinish: ((filePath: String, drawable: Drawable) -> Unit)?,
        onFailed: ((filePath: String) -> Unit)?,
    ) {
        loadImage(null, imageRes, width, height, onFinish, onFailed)
    }

    /*
     * load bitmap for the view, falling back to alt when image fails.
     * use width and height to calculate image size.
     * Bitmap doesn't recycled. Should remember to release it.
     */
    fun loadBitmap(
        view: View,
        image: String?,
        alt: String?,
        keepOriginalSize: Boolean,
        ratio: Float?,
        width: Int,
        height: Int,
        onRequestFinish: (path: String, bitmap: Bitmap?) -> Unit,
        onRequestFailed: (path: String) -> Unit
    ) {
        // When image and alt are both null or empty, neither callback is invoked.
        if (!image.isNullOrEmpty()) {
            // This has the same fallback rule as loadImageWithFallback: onRequestFailed is called
            // directly when alt is null.
            requestBitmap(view, image, keepOriginalSize, ratio, width, height, onRequestFinish) {
                Logger.debug(logTag) { "load value:$image failed" }
                if (alt != null) {
                    requestBitmap(
                        view,
                        alt,
                        keepOriginalSize,
                        ratio,
                        width,
                        height,
                        onRequestFinish,
                        onRequestFailed
                    )
                } else {
                    onRequestFailed(it)
                }
            }
        } else if (!alt.isNullOrEmpty()) {
            Logger.debug(logTag) { "just load alt:$alt" }
            requestBitmap(
                view,
                alt,
                keepOriginalSize,
                ratio,
                width,
                height,
                onRequestFinish,
                onRequestFailed
            )
        }
    }

    /**
     * Unlike loadImage, both the cache lookup and the view tag use the density-suffixed key.
     * Decoding, sizing and delivery are left to the RequestBitmapDecoder, RequestBitmapFinish and
     * RequestBitmapFailure blocks, which receive this loader, the key and the sizing options.
     */
    private fun requestBitmap(
        view: View,
        imageRes: String,
        keepOriginalSize: Boolean,
        ratio: Float?,
        width: Int,
        height: Int,
        onRequestFinish: ((path: String, bitmap: Bitmap) -> Unit),
        onRequestFailed: ((path: String) -> Unit)?
    ) {
        val key = imageRes + engine.density
        view.setStringTag(IdRes.TAG_KEY, key)
        val cacheData = engine.cardFrontend.pageData.getCachedImage(key)
        Logger.debug(logTag) { "request bitmap:$imageRes, cacheData:${cacheData?.size}" }
        if (cacheData == null) {
            scope.launch {
                requestImage(
                    imageRes,
                    RequestBitmapDecoder(
                        view,
                        key,
                        this@ImageLoader,
                        imageRes,
                        width,
                        height,
                        keepOriginalSize,
                        ratio,
                        onRequestFailed,
                        onRequestFinish
                    )
                ) {
                    // The failure arrives from the IO context, so the failure block is relaunched
                    // on the main scope.
                    scope.launch(block = RequestBitmapFailure(this@ImageLoader, onRequestFailed, imageRes))
                }
            }
        } else {
            // A cache hit skips requestImage, and the cached bytes go straight to
            // RequestBitmapFinish on the main scope.
            scope.launch(
                block = RequestBitmapFinish(
                    view,
                    key,
                    this,
                    onRequestFailed,
                    imageRes,
                    onRequestFinish,
                    cacheData,
                    width,
                    height,
                    keepOriginalSize,
                    ratio
                )
            )
        }
    }

    internal suspend fun requestImage(
        path: String,
        onSuccess: suspend (String, ByteArray) -> Unit,
        onFailed: () -> Unit
    ) {
        // Both local and remote loading run on Dispatchers.IO, and onSuccess and
        // onFailed are invoked from that context.
        withContext(Dispatchers.IO) {
            // network images;

            if (isRemoteUri(path)) {
                // Remote paths never fall through to engine.source.
                requestRemoteImage(path, onSuccess, onFailed)
                return@withContext
            }

            // load local image
            val localImageData = fetchCachedBytes(path)
            // A null result and a zero-length array are both treated as failure, so empty data is
            // never decoded.
            if (localImageData == null || localImageData.isEmpty()) {
                onFailed()
                return@withContext
            }
            onSuccess(path, localImageData)
        }
    }

    /**
     * This is a synchronous read through engine.source. It is called only from requestImage inside
     * the IO context.
     */
    internal fun fetchCachedBytes(path: String) = engine.source.load(path).bytes

    internal suspend fun requestRemoteImage(
        path: String,
        onSuccess: suspend (String, ByteArray) -> Unit,
        onFailed: () -> Unit
    ) {
        withContext(Dispatchers.IO) {
            // The listener returns true for a non-empty result and false otherwise.
            val onResult = CardController.UleListener { result ->
                if (result != null && result.isNotEmpty()) {
                    // A non-empty result is not passed to onSuccess here. It goes to
                    // RemoteImageFetchTask, launched on the main scope.
                    scope.launch(block = RemoteImageFetchTask(onSuccess, path, result))
                    true
                } else {
                    // A null or empty result calls host.updateImageData for the path before
                    // onFailed.
                    engine.host.updateImageData(path)
                    onFailed()
                    false
                }
            }
            // The card's client (the seedling that shows it) fetches what only its host holds; a
            // card with no client leaves the request with its controller.
            val client = engine.host.client
            // The client callback is adapted to the same listener, so both routes share the
            // success and failure handling.
            if (client != null) client.requestImage(path) { onResult.onData(it) } else engine.controller.fetchImage(path, onResult)
        }
    }

    /**
     * The result is center-cropped to ratio, taken as width divided by height. A 400x200 bitmap
     * with ratio 1.0 is wider (2.0 > 1.0), so w=200 and h=200 at x=100, y=0. A 200x400 bitmap
     * gives w=200 and h=200 at x=0, y=100.
     */
    internal fun cropBitmap(bitmap: Bitmap?, keepOriginalSize: Boolean, ratio: Float?): Bitmap? {
        var result = if (keepOriginalSize) {
            // With keepOriginalSize the crop works on an immutable ARGB_8888 copy. Otherwise it
            // uses the caller's bitmap directly.
            bitmap?.copy(Bitmap.Config.ARGB_8888, false)
        } else {
            bitmap
        }
        // A null bitmap or a null ratio skips cropping.
        if (result == null || ratio == null) return result
        // When the aspect equals ratio, the else branch runs and keeps the full height, since
        // width divided by ratio equals height.
        if ((result.width.toFloat() / result.height) > ratio) {
            val w = (result.height * ratio).toInt()
            val h = result.height
            result = Bitmap.createBitmap(result, (result.width - w) / 2, (result.height - h) / 2, w, h)
        } else {
            val w = result.width
            val h = (result.width / ratio).toInt()
            result = Bitmap.createBitmap(result, (result.width - w) / 2, (result.height - h) / 2, w, h)
        }
        return result
    }

    internal fun decodeBitmap(
        imageRes: String,
        bytes: ByteArray,
        maxWidth: Int,
        maxHeight: Int,
    ): Bitmap? {
        if (isSvgUri(imageRes)) {
            val pic = decodeSvg(imageRes, bytes, maxWidth, maxHeight) ?: return null
            // The bitmap takes the intrinsic size of the decoded SVG drawable, so its pixel size
            // follows the scaling in decodeSvg.
            val bm = Bitmap.createBitmap(pic.intrinsicWidth, pic.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            canvas.drawPicture(pic.picture)
            return bm
        }
        var bitmap: Bitmap? = null
        try {
            val source = ImageDecoder.createSource(bytes)
            // The header listener sets the decoder's target size from maxWidth and maxHeight
            // before any pixels are decoded.
            bitmap = ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                ImageUtil.setDecoderTargetSize(decoder, info, maxWidth, maxHeight, imageRes)
            }
        } catch (e: Exception) {
            // Any decode exception is logged and turns into a null return.
            Logger.error(logTag, "[EXCEPTION] Decode bitmap exception:${e.message}")
        }
        return bitmap
    }

    /**
     * Like decodeBitmap, this picks SVG or ImageDecoder by file suffix. ImageDecoder may return an
     * animated drawable for animated formats. Failures return null, which loadImage reports
     * through onFailed.
     */
    internal fun decodeDrawable(imageRes: String, bytes: ByteArray, width: Int, height: Int): Drawable? {
        if (isSvgUri(imageRes)) {
            return decodeSvg(imageRes, bytes, width, height)
        }
        var drawable: Drawable? = null
        try {
            // The source spans the whole byte array.
            val source = ImageDecoder.createSource(bytes, 0, bytes.size)
            drawable = ImageDecoder.decodeDrawable(source) { decoder, info, _ ->
                ImageUtil.setDecoderTargetSize(decoder, info, width, height, imageRes)
            }
        } catch (e: Exception) {
            Logger.error(logTag, "[Exception] decodeImage:$imageRes; ${e.message}")
        }
        return drawable
    }

    private fun decodeSvg(imageRes: String, bytes: ByteArray, width: Int, height: Int): PictureDrawable? {
        var drawable: PictureDrawable? = null
        try {
            val stream = ByteArrayInputStream(bytes)
            val svg = SVG.getFromInputStream(stream)
            // A document without a positive width and height is rendered at its own size with no
            // scaling.
            if (svg.documentWidth > 0 && svg.documentHeight > 0) {
                // 参考svg容器的长宽比例，设置pictureDrawable的绘制大小
                if (width > 0 && height > 0) {
                    // The larger of the two scale factors is used so the picture covers the
                    // container. A 100x50 document in a 200x200 container gives s = max(2, 4) = 4,
                    // which makes it 400x200.
                    val s = max(width / svg.documentWidth, height / svg.documentHeight)
                    svg.documentWidth *= s
                    svg.documentHeight *= s
                } else if (width > 0) {
                    // With only a width, the aspect ratio is kept. A 100x50 document at width 300
                    // becomes 300x150.
                    svg.documentHeight = svg.documentHeight * width / svg.documentWidth
                    svg.documentWidth = width.toFloat()
                } else if (height > 0) {
                    // With only a height, the width is scaled the same way. A 100x50 document at
                    // height 100 becomes 200x100.
                    svg.documentWidth = svg.documentWidth * height / svg.documentHeight
                    svg.documentHeight = height.toFloat()
                } else {
                    // scale to screen
                    ImageUtil.scaleSvgDocument(engine.context, svg, imageRes)
                }
            }
            Logger.debug(logTag) { "svg:$imageRes cw:${width},ch:${height}; width:${svg.documentWidth}, height:${svg.documentHeight}" }
            val pic = svg.renderToPicture()
            // The drawable is given the scaled document size, which decodeBitmap later reads back
            // as its intrinsic size.
            drawable = ScaledPictureDrawable(pic, svg.documentWidth, svg.documentHeight)
        } catch (e: Exception) {
            // Parse or render errors are logged and give a null drawable.
            Logger.error(logTag, "[Exception] decodeSvgImage:$imageRes; ${e.message}")
        }
        return drawable
    }
}
