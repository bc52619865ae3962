/*
 * Holds one named image's file size, media type and load time.
 */
package com.oplus.vfxsdk.common.perf

data class ImgStat(val name: String, val fileSize: Int, val mediaType: String, val loadTime: Int)
