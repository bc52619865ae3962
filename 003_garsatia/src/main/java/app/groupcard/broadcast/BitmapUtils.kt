/*
 * Holds two top-level bitmap helpers that log errors instead of throwing them. hasVisiblePixels
 * checks a sparse grid of pixels for any nonzero alpha. saveToFile compresses into a temporary
 * file named by appending "_" to the path, then renames that file over the destination.
 */
package app.groupcard.broadcast

import android.graphics.Bitmap
import android.graphics.Color
import com.oplus.groupcard.plugin.utils.GCPLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sqrt

/**
 * 检测 bitmap 是否包含有效像素数据（非全透明）
 *
 * @param bitmap 要检测的位图
 * @param targetSampleCount 期望采样的像素点数量，默认 20 个
 * @return true 表示包含有效像素（非全透明），false 表示全透明或无效
 */
fun hasVisiblePixels(bitmap: Bitmap?, targetSampleCount: Int = 20): Boolean {
    // 快速检查
    if (bitmap == null) return false

    val height = bitmap.height
    val width = bitmap.width
    val totalPixels = width * height
    // The step is the square root of the pixels per sample, which gives roughly the target count
    // of grid points. For a 100x100 bitmap, 10000/20 = 500, sqrt gives 22, and rows and columns
    // 0,22,44,66,88 make 25 samples. When there are fewer pixels than the target, the integer
    // division gives 0 and the step is raised to 1.
    val step = sqrt((totalPixels / targetSampleCount).toDouble()).toInt().coerceAtLeast(1)

    for (y in 0 until height step step) {
        for (x in 0 until width step step) {
            val pixel = bitmap.getPixel(x, y)
            val alpha = Color.alpha(pixel)
            // Only the sampled points are inspected, so visible pixels that lie between grid
            // points go unseen. A zero-sized bitmap runs no iterations and returns false.
            if (alpha != 0) {
                return true
            }
        }
    }
    return false
}

fun saveToFile(bitmap: Bitmap?, path: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG) {
    if (bitmap == null || bitmap.isRecycled()) {
        GCPLog.w("BitmapUtils", "saveToFile: bitmap is null or recycled")
        return
    }
    // Writing to a sibling temporary file first means the destination is replaced only after
    // compression has finished.
    val tempPath = path + "_"
    runCatching {
        val file: File = File(tempPath)
        if (file.exists()) {
            file.delete()
            // An existing temporary file is recreated so the write starts from an empty file.
            file.createNewFile()
        } else {
            val parentFile = file.getParentFile()
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs() // 创建多级父目录
            }
        }
        BufferedOutputStream(FileOutputStream(file)).use { stream ->
            if (!bitmap.isRecycled()) {
                // A quality of 100 is passed, and the PNG default ignores quality because it is
                // lossless.
                bitmap.compress(format, 100, stream)
            }
            stream.flush()
            val destFile: File = File(path)
            if (destFile.exists()) {
                destFile.delete()
            }
            // The old destination is deleted before the rename. The log line below reports whether
            // the destination exists afterwards.
            file.renameTo(destFile)
            GCPLog.i("BitmapUtils", "saveToFile: save success, destFile.exists: "+destFile.exists())
        }
    }.onFailure { e ->
        GCPLog.e("BitmapUtils", "saveToFile error: " + e.message)
    }

}
