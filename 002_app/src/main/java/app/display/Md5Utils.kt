/*
 * Returns the uppercase hex MD5 digest of a byte array, or an empty string for null or empty input
 * or when MD5 is unavailable.
 */
package app.display

import android.annotation.SuppressLint
import app.card.Logger2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * MD5 hash 工具类
 */
object Md5Utils {
  private const val TAG = "MD5Utils"

  /**
   * 计算字节数组的 MD5 哈希值并转换为十六进制字符串
   *
   * @param bytes 要计算 MD5 的字节数组
   * @return MD5 的十六进制字符串（32个字符），如果输入无效则返回空字符串
   */
  @JvmStatic
  @SuppressLint("UnsafeHashAlgorithmDetector")
  fun md5Hex(bytes: ByteArray?): String {
    if (bytes == null || bytes.isEmpty()) {
      return ""
    }
    try {
      val md = MessageDigest.getInstance("MD5")
      val copyBytes = bytes.copyOf()
      val messageDigest: ByteArray = md.digest(copyBytes)
      // 将 hash 值转换成 32 位 16 进制数
      val hexString = StringBuilder()
      // 字符数据转化成16进制字符串
      for (byteData in messageDigest) {
        // Masking with 255 turns the signed byte into 0..255, and values below 16 get a leading
        // zero so each byte is two digits: -1 becomes ff and 10 becomes 0a.
        val hex = byteData.toInt() and 255
        if (hex < 16) {
          hexString.append("0")
        }
        hexString.append(hex.toString(16))
      }
      return hexString.toString().uppercase(Locale.getDefault())
    } catch (exception: NoSuchAlgorithmException) {
      Logger2.logException(TAG, "getBytesMD5: ", exception)
    }
    return ""
  }
}
