/*
 * Nullable background settings: a type code, a color, an image URL and a file size.
 */
package app.pageconfig

data class BgConfig(val type: Int? = null, val color: ColorConfig? = null, val bgUrl: String? = null,val fileSize:Int? = null)
