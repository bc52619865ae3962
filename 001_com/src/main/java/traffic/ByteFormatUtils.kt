package traffic

import java.util.Locale
import kotlin.math.roundToInt

/** 流量字节数的展示文本与占比 */
object ByteFormatUtils {
    private const val KB = 1024.0
    private const val MB = KB * 1024
    private const val GB = MB * 1024

    /** 如 512B、12KB、3.5MB、1.25GB */
    @JvmStatic
    fun formatBytes(bytes: Long): String = when {
        bytes >= GB -> String.format(Locale.ROOT, "%.2fGB", bytes / GB)
        bytes >= MB -> String.format(Locale.ROOT, "%.1fMB", bytes / MB)
        bytes >= KB -> "${(bytes / KB).roundToInt()}KB"
        else -> "${bytes}B"
    }

    /** part 占 total 的百分数（四舍五入），total 不大于 0 时为 0 */
    @JvmStatic
    fun getRatioPercent(part: Long, total: Long): Int =
        if (total <= 0) 0 else (part * 100.0 / total).roundToInt()

    /** 带百分号的占比，如 35% */
    @JvmStatic
    fun getRatioString(part: Long, total: Long): String = "${getRatioPercent(part, total)}%"
}
