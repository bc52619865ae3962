/*
 * Scales images so they fit a container, or a default 1000 px bound on each side that has no
 * container size. All entry points share computeScaledSize. decodeScaledBitmap reads only the
 * bounds of the encoded bytes and computes a target. It then either decodes the bytes as they are
 * with BitmapFactory or decodes them at the target size with ImageDecoder. setDecoderTargetSize
 * applies the same target inside a caller's ImageDecoder callback, and scaleSvgDocument rewrites
 * an SVG's document size in pixels.
 */
package app.display

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.util.Pair
import app.card.Logger2
import app.ui.base.dpToPx
import com.caverock.androidsvg.SVG
import java.io.ByteArrayInputStream
import kotlin.math.min

object ImageUtil {
  private const val TAG = "ImageUtil"

  /**
   * 创建 Scaled Bitmap
   * 使用 ImageDecoder.setTargetSize
   * @param byteArray 图片数据
   * @param containerWidth 图片容器宽度，若未定义则传 0
   * @param containerHeight 图片容器高度，若未定义则传 0
   * @param extInfo 外部定位定制信息，用于打印日志
   * @return 返回缩放后的 Bitmap，失败返回 null
   */
  @JvmStatic
  fun decodeScaledBitmap(byteArray: ByteArray, containerWidth: Int, containerHeight: Int, extInfo: String?): Bitmap? {
    // Any exception, including the invalid-size error from readImageBounds or a decoder failure,
    // is logged and turned into null.
    return try {

      val originalSize = readImageBounds(byteArray, extInfo)
      val origWidth = originalSize.first
      val origHeight = originalSize.second

      val scaledSize = computeScaledSize(origWidth.toFloat(), origHeight.toFloat(), containerWidth, containerHeight, extInfo)
      val targetWidth = scaledSize.first
      val targetHeight = scaledSize.second

      // 如果图片尺寸已符合要求，直接解码返回
      if (origWidth <= targetWidth && origHeight <= targetHeight) {
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
      } else {
        val scaled = decodeWithTargetSize(byteArray, targetWidth, targetHeight)
        Logger2.logLazy(
          TAG
        ) { scaledBitmapMessage(extInfo, origWidth, origHeight, containerWidth, containerHeight, scaled) }
        scaled
      }
    } catch (e: Exception) {
      Logger2.logError(TAG, "$extInfo createScaledBitmap error: ${e.message}")
      null
    }
  }

  @JvmStatic
  fun scaleSvgDocument(context: Context, svg: SVG, extInfo: String?) {
    // The SVG's document size is treated as dp and converted to pixels. With no container passed,
    // it is capped at 1000 px per side: 1500x500 px gives ratio 0.667 and becomes 1000x333.
    val width = dpToPx(svg.documentWidth, context)
    val height = dpToPx(svg.documentHeight, context)

    val scaledSize = computeScaledSize(width, height, 0, 0, extInfo)

    svg.documentWidth = scaledSize.first.toFloat()
    svg.documentHeight = scaledSize.second.toFloat()
  }

  @JvmStatic
  fun setDecoderTargetSize(decoder: ImageDecoder, info: ImageDecoder.ImageInfo,
    containerWidth: Int, containerHeight: Int, extInfo: String?) {


    // Takes the encoded size from info, so it can run inside an ImageDecoder header callback
    // before any pixels are decoded.
    val scaledSize = computeScaledSize(
      info.size.width.toFloat(), info.size.height.toFloat(),
      containerWidth, containerHeight, extInfo)

    decoder.setTargetSize(scaledSize.first, scaledSize.second)
  }

  /**
   * 读取图片宽高（仅解码边界，不解码完整图片）
   */
  @JvmStatic
  private fun readImageBounds(bytes: ByteArray, extInfo: String?): Pair<Int, Int> {
    // 步骤1：仅解码图片边界，获取宽高
    val options = BitmapFactory.Options().apply {
      // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and allocates
      // no pixels. Unreadable data leaves them non-positive, which triggers the exception below.
      inJustDecodeBounds = true
    }
    // 用 use 确保流自动关闭
    ByteArrayInputStream(bytes).use { inputStream ->
      BitmapFactory.decodeStream(inputStream, null, options)
    }

    // 检查图片尺寸是否有效
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      throw IllegalArgumentException("Invalid image dimensions:$extInfo, ${options.outWidth}x${options.outHeight}")
    }
    return Pair(options.outWidth, options.outHeight)
  }

  /**
   * 创建 Bitmap
   * 使用 ImageDecoder.setTargetSize
   */
  @JvmStatic
  private fun decodeWithTargetSize(bytes: ByteArray, targetWidth: Int, targetHeight: Int): Bitmap {
    val source = ImageDecoder.createSource(bytes)

    // ImageDecoder resamples to exactly the target size, which computeScaledSize has already made
    // proportional to the original.
    return ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
      decoder.setTargetSize(targetWidth, targetHeight)
    }
  }

  @JvmStatic
  @SuppressLint("DefaultLocale")
  private fun formatByteCount(byteCount: Int): String {
    val size = byteCount.toDouble()
    // For example, 1536 bytes gives "1.5 KB" and 3145728 gives "3.0 MB". Formatting follows the
    // default locale, so the decimal separator can differ.
    return when {
      size < 1024 -> "$byteCount B"
      size < 1024 * 1024 -> String.format("%.1f KB", size / 1024)
      else -> String.format("%.1f MB", size / (1024 * 1024))
    }
  }


  /**
   * 计算缩放尺寸
   * 计算逻辑：
   * 1. 优先保证图片不超出容器边界（fitCenter 效果）
   * 2. 宽高都定义：取最小缩放比例（不超出双边）
   * 3. 仅定义单边：按该边缩放
   * 4. 都未定义：使用默认上限 1000px，仅缩小不放大
   */
  @JvmStatic
  private fun computeScaledSize(origWidth: Float, origHeight: Float,
    containerWidth: Int, containerHeight: Int, extInfo: String?): Pair<Int, Int> {

    // A non-positive container side means no bound was given for that side, so that side falls
    // back to 1000 px.
    val maxWidth = if (containerWidth > 0) containerWidth else 1000
    val maxHeight = if (containerHeight > 0) containerHeight else 1000

    val finalWidth: Int
    val finalHeight: Int

    // 图片尺寸未超过容器，无需缩放
    if (origWidth <= maxWidth && origHeight <= maxHeight) {
      finalWidth = origWidth.toInt()
      finalHeight = origHeight.toInt()
    } else {
      // For example, a 2000x1000 image in a 500x500 container gets min(0.25, 0.5)=0.25 and a
      // 500x250 target. With only width 500 given, the ratio is 500/2000 and the height bound is
      // ignored. A zero side yields ratio 1, which keeps the size unchanged.
      val scaleRatio: Float = when {
        containerWidth > 0 && containerHeight > 0 -> {
          min(maxWidth / origWidth, maxHeight / origHeight)
        }

        containerWidth > 0 -> maxWidth / origWidth
        containerHeight > 0 -> maxHeight / origHeight
        origWidth == 0f || origHeight == 0f -> 1f
        else -> min(1000 / origWidth, 1000 / origHeight)
      }

      // 计算等比例缩放后的尺寸
      finalWidth = (origWidth * scaleRatio).toInt().coerceAtLeast(if (origWidth > 0f) 1 else 0)
      // toInt truncates, so a very thin side is kept at 1 px rather than scaling to 0.
      finalHeight = (origHeight * scaleRatio).toInt().coerceAtLeast(if (origHeight > 0f) 1 else 0)

      Logger2.logLazy(
        TAG
      ) { scaleLogMessage(extInfo, origWidth, origHeight, containerWidth, containerHeight, finalWidth, finalHeight) }
    }
    return Pair(finalWidth, finalHeight)
  }

  private fun scaledBitmapMessage(extInfo: String?, origWidth: Int, origHeight: Int, containerWidth: Int, containerHeight: Int, scaled: Bitmap): String {
    return "create Scaled Bitmap ->" + extInfo + ": original= " + origWidth + "*" + origHeight + ",container=" + containerWidth + "*" + containerHeight + ",target=" + scaled.width + "*" + scaled.height + ",size=" + formatByteCount(
      scaled.byteCount
    )
  }

  private fun scaleLogMessage(extInfo: String?, origWidth: Float, origHeight: Float, containerWidth: Int, containerHeight: Int, finalWidth: Int, finalHeight: Int): String {
    return "get scale target Size->" + extInfo + ": origin=" + origWidth + "*" + origHeight + ",container=" + containerWidth + "*" + containerHeight + ", target=" + finalWidth + "*" + finalHeight
  }
}
